/*
 * Immutable view of carousel playback: items, position, timing, fingerprint and generation.
 */
package com.example.transparentreminder.carousel

data class CarouselPlaybackSnapshot(
    val items: List<String>,
    val intervalMillis: Long,
    val currentIndex: Int,
    val remainingMillis: Long,
    val startedAtElapsedRealtime: Long,
    val fingerprint: String,
    val generation: Long
) {
    /**
     * Gives an empty string instead of throwing when currentIndex is outside items.
     */
    val currentText: String get() = items.getOrNull(currentIndex).orEmpty()
}
