/*
 * Holds a carousel position: item index, time left, clock start and generation.
 */
package com.example.transparentreminder.carousel

data class CarouselPlaybackState(
    val index: Int,
    val remainingMillis: Long,
    val startedAtElapsedRealtime: Long,
    val generation: Long
)
