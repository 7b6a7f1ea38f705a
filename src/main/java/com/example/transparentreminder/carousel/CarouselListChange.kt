/*
 * Pairs a list of carousel items with a flag marking whether it changed.
 */
package com.example.transparentreminder.carousel

data class CarouselListChange(
    val items: List<CarouselItem>,
    val isChanged: Boolean
)
