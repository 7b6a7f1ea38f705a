/*
 * Builds the reminder editing area: a display mode selector on top, then either a single-text
 * editor or the carousel editor, chosen from uiState.displayMode. Single mode writes straight into
 * the caller's reminderText state and previews it with the live overlay style. Carousel mode only
 * reads items, interval and messages from uiState and forwards each edit through the caller's
 * callbacks.
 */
package com.example.transparentreminder.ui.reminder

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp

import com.example.transparentreminder.carousel.FocusDisplayMode
import com.example.transparentreminder.overlay.OverlayStyleSettings

@Composable
internal fun AnimatedVisibilityScope.ReminderDisplayContent(
    uiState: ReminderUiState,
    onDisplayModeChange: (FocusDisplayMode) -> Unit,
    reminderText: MutableState<String>,
    onCarouselTextChange: (String, String) -> Unit,
    onAddCarouselItem: () -> Unit,
    onCopyCarouselItem: (Int) -> Unit,
    onDeleteCarouselItem: (Int) -> Unit,
    onMoveCarouselItem: (Int, Int) -> Unit,
    onCarouselIntervalChange: (Int) -> Unit,
    liveOverlayStyle: MutableState<OverlayStyleSettings>,
) {
    // The 14.dp spacing goes between the selector and whichever editor is shown.
    Column(
        verticalArrangement = Arrangement.spacedBy(14.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        DisplayModeSelector(
            mode = uiState.displayMode,
            onModeChange = onDisplayModeChange,
        )
        // Every mode other than SINGLE falls into the carousel branch.
        if (uiState.displayMode == FocusDisplayMode.SINGLE) {
            // The lambda is remembered with the state holder as its key, so the editor gets the
            // same setter instance across recompositions until a different reminderText holder
            // arrives.
            val onTextChange = remember(reminderText) {
                { text: String -> reminderText.value = text }
            }
            // Reading both .value properties here ties this editor to both states, so typing or a
            // style change recomposes it.
            LiveTextEditorCard(
                value = reminderText.value,
                liveStyle = liveOverlayStyle.value,
                onValueChange = onTextChange,
            )
        } else {
            CarouselEditor(
                items = uiState.carouselItems,
                intervalSeconds = uiState.carouselIntervalSeconds,
                validationMessage = uiState.carouselValidationMessage,
                actionMessage = uiState.carouselActionMessage,
                onTextChange = onCarouselTextChange,
                onAdd = onAddCarouselItem,
                onCopy = onCopyCarouselItem,
                onDelete = onDeleteCarouselItem,
                onMove = onMoveCarouselItem,
                onIntervalChange = onCarouselIntervalChange,
            )
        }
    }
}
