/*
 * Carries the texts to rotate and the interval, in seconds, between them.
 */
package com.example.transparentreminder

data class CarouselStartRequest(
    val items: List<String>,
    val intervalSeconds: Int
)
