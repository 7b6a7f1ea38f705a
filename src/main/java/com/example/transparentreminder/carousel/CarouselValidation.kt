/*
 * Pairs a validity flag with an optional message, null unless supplied.
 */
package com.example.transparentreminder.carousel

data class CarouselValidation(
    val isValid: Boolean,
    val message: String? = null
)
