/*
 * Actions applied to the runtime state; UNKNOWN changes nothing.
 */
package com.example.transparentreminder.overlay

enum class OverlayRuntimeAction {
    START,
    PAUSE,
    RESUME,
    HIDE,
    RESTORE,
    STOP,
    UNKNOWN
}
