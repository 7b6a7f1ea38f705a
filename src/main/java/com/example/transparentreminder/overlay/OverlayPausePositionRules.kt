package com.example.transparentreminder.overlay

object OverlayPausePositionRules {
    /**
     * Clamps the current X coordinate so that at least [minimumVisibleWidth] pixels of the
     * content (bounded by the content and screen widths) stay inside the screen.
     */
    @JvmStatic
    fun pauseX(
        currentX: Int,
        contentWidth: Int,
        screenWidth: Int,
        minimumVisibleWidth: Int
    ): Int {
        // Non-positive sizes become 1. Capping visibleWidth at both widths keeps leftmost ≤
        // rightmost, so coerceIn never gets an empty range.
        val safeContentWidth = contentWidth.coerceAtLeast(1)
        val safeScreenWidth = screenWidth.coerceAtLeast(1)
        val visibleWidth = minimumVisibleWidth
            .coerceAtLeast(1)
            .coerceAtMost(minOf(safeContentWidth, safeScreenWidth))
        // Example: content 300, screen 1080, minimum 48 gives X in -252..1032.
        val leftmostVisibleX = -safeContentWidth + visibleWidth
        val rightmostVisibleX = safeScreenWidth - visibleWidth
        return currentX.coerceIn(leftmostVisibleX, rightmostVisibleX)
    }
}
