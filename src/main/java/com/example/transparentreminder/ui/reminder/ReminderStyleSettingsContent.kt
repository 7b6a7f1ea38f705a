/*
 * Shows the style settings card for the current live overlay style and passes each edit to
 * updateLiveStyle, together with the caller's onOverlayStyleChange.
 */
package com.example.transparentreminder.ui.reminder

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.example.transparentreminder.overlay.OverlayStyleSettings

@Composable
internal fun AnimatedVisibilityScope.ReminderStyleSettingsContent(
    onOverlayStyleChange: (OverlayStyleSettings) -> Unit,
    liveOverlayStyle: MutableState<OverlayStyleSettings>,
) {
    // The lambda is rebuilt only when onOverlayStyleChange changes, so the liveOverlayStyle holder
    // it captures is the one present when it was built.
    val onStyleChange = remember(onOverlayStyleChange) {
        { style: OverlayStyleSettings ->
            updateLiveStyle(
                onOverlayStyleChange = onOverlayStyleChange,
                liveOverlayStyle = liveOverlayStyle,
                style = style,
            )
        }
    }
    StyleSettingsCard(
        style = liveOverlayStyle.value,
        onStyleChange = onStyleChange,
    )
}
