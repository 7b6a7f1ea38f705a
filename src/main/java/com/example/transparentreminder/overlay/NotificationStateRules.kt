/*
 * Maps each runtime state to the actions it offers, and computes the state an action leads to.
 * OverlayRuntimeStore.transition feeds the current state through nextState and persists the
 * result. An action that does not fit the current state leaves it unchanged instead of failing.
 */
package com.example.transparentreminder.overlay

/**
 * Owns the runtime state machine: which actions are offered per state and
 * which state an action leads to.
 */
object NotificationStateRules {
    /**
     * STOPPED offers nothing, and no state offers START or UNKNOWN, so starting again has to come
     * from outside this list.
     */
    @JvmStatic
    fun actionsFor(state: OverlayRuntimeState): List<OverlayRuntimeAction> = when (state) {
        OverlayRuntimeState.RUNNING -> listOf(
            OverlayRuntimeAction.PAUSE,
            OverlayRuntimeAction.HIDE,
            OverlayRuntimeAction.STOP
        )
        OverlayRuntimeState.PAUSED -> listOf(
            OverlayRuntimeAction.RESUME,
            OverlayRuntimeAction.HIDE,
            OverlayRuntimeAction.STOP
        )
        OverlayRuntimeState.HIDDEN -> listOf(
            OverlayRuntimeAction.RESTORE,
            OverlayRuntimeAction.STOP
        )
        OverlayRuntimeState.STOPPED -> emptyList()
    }

    @JvmStatic
    fun nextState(
        state: OverlayRuntimeState,
        action: OverlayRuntimeAction
    ): OverlayRuntimeState = when (action) {
        // START and STOP apply from any state; for example, START from HIDDEN goes straight to
        // RUNNING.
        OverlayRuntimeAction.START -> OverlayRuntimeState.RUNNING
        OverlayRuntimeAction.PAUSE -> if (state == OverlayRuntimeState.RUNNING) {
            OverlayRuntimeState.PAUSED
        } else {
            state
        }
        OverlayRuntimeAction.RESUME -> if (state == OverlayRuntimeState.PAUSED) {
            OverlayRuntimeState.RUNNING
        } else {
            state
        }
        // Both RUNNING and PAUSED hide to the same HIDDEN state, so the pause is forgotten and
        // RESTORE always returns to RUNNING.
        OverlayRuntimeAction.HIDE -> if (
            state == OverlayRuntimeState.RUNNING || state == OverlayRuntimeState.PAUSED
        ) {
            OverlayRuntimeState.HIDDEN
        } else {
            state
        }
        OverlayRuntimeAction.RESTORE -> if (state == OverlayRuntimeState.HIDDEN) {
            OverlayRuntimeState.RUNNING
        } else {
            state
        }
        OverlayRuntimeAction.STOP -> OverlayRuntimeState.STOPPED
        OverlayRuntimeAction.UNKNOWN -> state
    }
}
