/*
 * One template row, either plain text or a carousel of lines, with the text to copy for it.
 */
package com.example.transparentreminder.ui.history

import com.example.transparentreminder.carousel.CarouselRules

data class TemplateUiItem(
    val text: String,
    val isFavorite: Boolean,
    val carouselItems: List<String> = emptyList(),
    val intervalSeconds: Int = CarouselRules.DEFAULT_INTERVAL_SECONDS
) {
    val isCarousel: Boolean
        get() = carouselItems.size >= CarouselRules.MIN_ITEMS

    /**
     * Below CarouselRules.MIN_ITEMS items, text is copied even if carouselItems is non-empty;
     * otherwise the items are joined one per line.
     */
    val copyText: String
        get() = if (isCarousel) carouselItems.joinToString(separator = "\n") else text
}
