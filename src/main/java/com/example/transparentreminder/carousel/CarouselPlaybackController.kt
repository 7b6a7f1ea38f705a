/*
 * Runs one delayed advance at a time on the given scope. A generation counter ensures that only
 * the most recently scheduled timer can call onAdvance.
 */
package com.example.transparentreminder.carousel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class CarouselPlaybackController(
    private val scope: CoroutineScope,
    private val onAdvance: suspend () -> Unit
) {
    /**
     * Bumped by every cancel, including the one inside schedule; a timer fires only if no cancel
     * happened after it was scheduled.
     */
    private var generation = 0L
    private var job: Job? = null

    fun schedule(remainingMillis: Long) {
        cancel()
        val expectedGeneration = generation
        job = scope.launch {
            // A zero or negative remainder still waits 1 ms, so -50 becomes 1.
            delay(remainingMillis.coerceAtLeast(1L))
            if (CarouselPlaybackRules.canAdvance(expectedGeneration, generation)) {
                onAdvance()
            }
        }
    }

    fun cancel() {
        generation += 1L
        job?.cancel()
        job = null
    }
}
