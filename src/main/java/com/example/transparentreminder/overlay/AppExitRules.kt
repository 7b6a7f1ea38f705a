package com.example.transparentreminder.overlay

/**
 * Decides when leaving the app stops the overlay: only a real Activity finish (not a
 * configuration change) or a task removal.
 */
object AppExitRules {
    @JvmStatic
    fun shouldStopFromActivityDestroy(isFinishing: Boolean, isChangingConfigurations: Boolean): Boolean {
        // A destroy caused by a configuration change is followed by recreation, so only a true
        // finish stops.
        return isFinishing && !isChangingConfigurations
    }

    @JvmStatic
    fun shouldStopFromTaskRemoval(): Boolean = true
}
