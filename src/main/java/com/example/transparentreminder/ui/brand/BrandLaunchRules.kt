/*
 * Holds the two slogan lines and a display time, and shows the brand screen only on fresh launcher
 * starts.
 */
package com.example.transparentreminder.ui.brand

internal object BrandLaunchRules {
    const val SLOGAN_LINE_ONE = "把最重要的话"
    const val SLOGAN_LINE_TWO = "留在眼前"
    const val DISPLAY_MILLIS = 850L

    @JvmStatic
    fun shouldShow(savedStateExists: Boolean, isLauncherIntent: Boolean): Boolean {
        return isLauncherIntent && !savedStateExists
    }
}
