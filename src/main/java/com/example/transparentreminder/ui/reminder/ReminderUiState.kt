/*
 * Describes one immutable snapshot of the reminder screen: the stored reminders, the editor and
 * its draft, and the carousel's display mode, items, interval and messages.
 */
package com.example.transparentreminder.ui.reminder

import com.example.transparentreminder.carousel.CarouselItem
import com.example.transparentreminder.carousel.CarouselRules
import com.example.transparentreminder.carousel.FocusDisplayMode
import com.example.transparentreminder.data.local.ReminderEntity

/**
 * The defaults describe a closed editor with no reminder being edited, an empty draft, single
 * display mode and no messages.
 */
data class ReminderUiState(
    val reminders: List<ReminderEntity> = emptyList(),
    val isEditorOpen: Boolean = false,
    val editingReminder: ReminderEntity? = null,
    val draftText: String = "",
    val displayMode: FocusDisplayMode = FocusDisplayMode.SINGLE,
    val carouselItems: List<CarouselItem> = emptyList(),
    val carouselIntervalSeconds: Int = CarouselRules.DEFAULT_INTERVAL_SECONDS,
    val carouselValidationMessage: String? = null,
    val carouselActionMessage: String? = null
)
