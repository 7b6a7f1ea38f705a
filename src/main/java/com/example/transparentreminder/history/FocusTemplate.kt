/*
 * Names a reusable item list with a carousel interval, defaulting from CarouselRules.
 */
package com.example.transparentreminder.history

import com.example.transparentreminder.carousel.CarouselRules

data class FocusTemplate(
    val name: String,
    val items: List<String>,
    val intervalSeconds: Int = CarouselRules.DEFAULT_INTERVAL_SECONDS
)
