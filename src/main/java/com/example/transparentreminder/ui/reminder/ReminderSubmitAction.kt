package com.example.transparentreminder.ui.reminder

import androidx.compose.runtime.MutableState

import com.example.transparentreminder.data.local.ReminderEntity
import com.example.transparentreminder.overlay.OverlayStyleSettings

/** Callable that submits the current reminder content when invoked. */
internal class ReminderSubmitAction(
    private val uiState: ReminderUiState,
    private val onSavePrimaryReminder: (String, ReminderEntity) -> Unit,
    private val firstReminder: ReminderEntity?,
    private val onStartOverlayWithText: (String) -> Unit,
    private val onStartCarousel: () -> Unit,
    private val liveOverlayStyle: MutableState<OverlayStyleSettings>,
    private val onOverlayStyleChange: (OverlayStyleSettings) -> Unit,
    private val reminderText: MutableState<String>,
) : () -> Unit {
    /**
     * uiState and firstReminder are fixed when this instance is built, so newer values need a new
     * instance. The MutableState holders can still be read at call time.
     */
    override fun invoke() {
        submitContent(
            uiState = uiState,
            onSavePrimaryReminder = onSavePrimaryReminder,
            firstReminder = firstReminder,
            onStartOverlayWithText = onStartOverlayWithText,
            onStartCarousel = onStartCarousel,
            liveOverlayStyle = liveOverlayStyle,
            onOverlayStyleChange = onOverlayStyleChange,
            reminderText = reminderText,
        )
    }
}
