package com.example.transparentreminder.carousel

/**
 * One carousel entry; the id stays with the entry while its text is edited or it is moved.
 */
data class CarouselItem(
    val id: String,
    val text: String
)
