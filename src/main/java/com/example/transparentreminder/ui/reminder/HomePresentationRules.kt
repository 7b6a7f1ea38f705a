/*
 * Maps the overlay runtime state and a carousel playback snapshot to what the home screen shows:
 * editor and style-settings visibility, button labels, status text, allowed actions, the current
 * line and its position. Each function depends only on its arguments, with no shared state.
 */
package com.example.transparentreminder.ui.reminder

import com.example.transparentreminder.carousel.CarouselPlaybackSnapshot
import com.example.transparentreminder.overlay.OverlayRuntimeAction
import com.example.transparentreminder.overlay.OverlayRuntimeState

object HomePresentationRules {
    /**
     * Style settings below appear in every state but STOPPED, so while an active overlay is being
     * edited both panels show.
     */
    @JvmStatic
    fun showEditor(state: OverlayRuntimeState, editingWhileActive: Boolean): Boolean =
        state == OverlayRuntimeState.STOPPED || editingWhileActive

    @JvmStatic
    fun showStyleSettings(state: OverlayRuntimeState): Boolean =
        state != OverlayRuntimeState.STOPPED

    @JvmStatic
    fun editButtonLabel(editing: Boolean): String =
        if (editing) "收起编辑" else "编辑内容"

    @JvmStatic
    fun editButtonContentDescription(editing: Boolean): String =
        if (editing) "收起内容编辑" else "编辑当前内容"

    @JvmStatic
    fun statusLabel(state: OverlayRuntimeState): String =
        when (state) {
            OverlayRuntimeState.RUNNING -> "正在运行"
            OverlayRuntimeState.PAUSED -> "已暂停"
            OverlayRuntimeState.HIDDEN -> "已隐藏"
            // STOPPED has no status text, so callers get an empty string rather than null.
            OverlayRuntimeState.STOPPED -> ""
        }

    /**
     * Each active state offers STOP; PAUSE and RESUME switch between running and paused, while a
     * hidden overlay can only be restored or stopped.
     */
    @JvmStatic
    fun actionsFor(state: OverlayRuntimeState): List<OverlayRuntimeAction> =
        when (state) {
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

    /**
     * A null snapshot, an out-of-range index or a blank item falls back to singleText, e.g. items
     * ["a", " "] at index 1 yield singleText.
     */
    @JvmStatic
    fun runningText(singleText: String, snapshot: CarouselPlaybackSnapshot?): String =
        snapshot?.items
            ?.getOrNull(snapshot.currentIndex)
            ?.takeIf(String::isNotBlank)
            ?: singleText

    /**
     * Index 1 of three items gives "第 2 / 3 条"; a null snapshot or out-of-range index gives an
     * empty string.
     */
    @JvmStatic
    fun carouselPosition(snapshot: CarouselPlaybackSnapshot?): String =
        snapshot?.takeIf { it.currentIndex in it.items.indices }
            ?.let { value -> "第 ${value.currentIndex + 1} / ${value.items.size} 条" }
            .orEmpty()
}
