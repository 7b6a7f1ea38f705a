package com.example.transparentreminder.ui.reminder

import androidx.compose.runtime.MutableState

import com.example.transparentreminder.carousel.FocusDisplayMode
import com.example.transparentreminder.data.local.ReminderEntity
import com.example.transparentreminder.overlay.OverlayStyleSettings

/** Callable that submits the current reminder content when invoked. */
internal class ReminderSubmitAction(
    private val uiState: ReminderUiState,
    private val onSavePrimaryReminder: (String, ReminderEntity?) -> Unit,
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

/**
 * Carousel mode hands over to onStartCarousel. Single mode saves the trimmed text as the primary
 * reminder, hands on the live style and starts the overlay with the text; blank text starts nothing.
 */
internal fun submitContent(
    uiState: ReminderUiState,
    onSavePrimaryReminder: (String, ReminderEntity?) -> Unit,
    firstReminder: ReminderEntity?,
    onStartOverlayWithText: (String) -> Unit,
    onStartCarousel: () -> Unit,
    liveOverlayStyle: MutableState<OverlayStyleSettings>,
    onOverlayStyleChange: (OverlayStyleSettings) -> Unit,
    reminderText: MutableState<String>,
) {
    if (uiState.displayMode == FocusDisplayMode.CAROUSEL) {
        onStartCarousel()
        return
    }
    val text = reminderText.value.trim()
    if (text.isEmpty()) return
    onSavePrimaryReminder(text, firstReminder)
    onOverlayStyleChange(liveOverlayStyle.value)
    onStartOverlayWithText(text)
}
