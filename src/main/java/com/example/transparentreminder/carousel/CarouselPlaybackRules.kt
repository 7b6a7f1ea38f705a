/*
 * Pure timing helpers for carousel playback, measured on the elapsed-realtime clock.
 */
package com.example.transparentreminder.carousel

object CarouselPlaybackRules {
    @JvmStatic
    fun remainingAfterElapsed(
        remainingMillis: Long,
        startedAtElapsedRealtime: Long,
        nowElapsedRealtime: Long
    ): Long {
        // Example: remaining 5000, started 1000 and now 3000 give 2000 elapsed and 3000 left. A
        // now before the start counts as 0 elapsed, and the result never drops below 0.
        val elapsed = (nowElapsedRealtime - startedAtElapsedRealtime).coerceAtLeast(0L)
        return (remainingMillis - elapsed).coerceAtLeast(0L)
    }

    @JvmStatic
    fun freeze(state: CarouselPlaybackState, nowElapsedRealtime: Long): CarouselPlaybackState {
        // Folds the time elapsed so far into remainingMillis and resets the start time to 0L.
        return state.copy(
            remainingMillis = remainingAfterElapsed(
                state.remainingMillis,
                state.startedAtElapsedRealtime,
                nowElapsedRealtime
            ),
            startedAtElapsedRealtime = 0L
        )
    }

    @JvmStatic
    fun canAdvance(expectedGeneration: Long, activeGeneration: Long): Boolean {
        return expectedGeneration == activeGeneration
    }
}
