/*
 * Overlay runtime states; STOPPED offers no further actions.
 */
package com.example.transparentreminder.overlay

enum class OverlayRuntimeState {
    RUNNING,
    PAUSED,
    HIDDEN,
    STOPPED
}
