/*
 * Fixed home-screen sizes, corners, press scale and animation durations, in dp or milliseconds as
 * each suffix marks.
 */
package com.example.transparentreminder.ui.reminder

object HomeVisualTokens {
    const val PRIMARY_BUTTON_HEIGHT_DP: Int = 60
    const val PRIMARY_BUTTON_CORNER_DP: Int = 18
    const val EDITOR_HEIGHT_DP: Int = 260
    const val EDITOR_CORNER_DP: Int = 22
    const val PRESSED_SCALE: Float = 0.985f
    const val PRESS_MILLIS: Int = 140
    const val PAGE_FADE_MILLIS: Int = 240
}
