/*
 * Holds the overlay runtime state as a StateFlow and writes each change to SharedPreferences, so
 * the value survives process restarts. Callers either set a state directly or pass an action to
 * transition, which applies NotificationStateRules and saves the result.
 */
package com.example.transparentreminder.overlay

import android.content.Context
import android.content.SharedPreferences
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Disk-backed source of truth for the overlay runtime state.
 */
class OverlayRuntimeStore(
    context: Context,
    wasRunning: Boolean,
    private val onStateSaved: (OverlayRuntimeState) -> Unit = {}
) {
    private val prefs: SharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    // Loaded from disk at construction. prefs must be declared above this line, because read uses
    // it during initialization.
    private val mutableState = MutableStateFlow(read(wasRunning))
    val state: StateFlow<OverlayRuntimeState> = mutableState.asStateFlow()

    fun current(): OverlayRuntimeState = mutableState.value

    fun set(state: OverlayRuntimeState) {
        // Setting the same state is a no-op: nothing is written and onStateSaved is not called.
        if (mutableState.value == state) return
        prefs.edit().putString(KEY_STATE, state.name).apply()
        mutableState.value = state
        onStateSaved(state)
    }

    fun transition(action: OverlayRuntimeAction): OverlayRuntimeState {
        val next = NotificationStateRules.nextState(mutableState.value, action)
        set(next)
        return next
    }

    private fun read(wasRunning: Boolean): OverlayRuntimeState {
        // A missing or unparsable stored name falls back to RUNNING or STOPPED, depending on
        // wasRunning.
        val fallback = if (wasRunning) OverlayRuntimeState.RUNNING else OverlayRuntimeState.STOPPED
        return runCatching {
            OverlayRuntimeState.valueOf(prefs.getString(KEY_STATE, fallback.name) ?: fallback.name)
        }.getOrDefault(fallback)
    }

    companion object {
        private const val PREFS_NAME = "overlay_runtime"
        private const val KEY_STATE = "state"
    }
}
