package com.example.transparentreminder.ui.history

data class TemplateUiItem(
    val text: String,
    val isFavorite: Boolean,
    val carouselItems: List<String> = emptyList(),
    val intervalSeconds: Int = 10
) {
    /**
     * One item alone does not make a carousel, so text is used instead.
     */
    val isCarousel: Boolean
        get() = carouselItems.size >= 2

    val copyText: String
        get() = if (isCarousel) carouselItems.joinToString(separator = "\n") else text
}
