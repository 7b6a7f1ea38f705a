/*
 * Editable carousel setup that defaults to single mode, no items and the standard interval.
 */
package com.example.transparentreminder.carousel

data class CarouselDraft(
    val mode: FocusDisplayMode = FocusDisplayMode.SINGLE,
    val items: List<CarouselItem> = emptyList(),
    val intervalSeconds: Int = CarouselRules.DEFAULT_INTERVAL_SECONDS
)
