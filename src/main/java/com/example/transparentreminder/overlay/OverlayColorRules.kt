/*
 * Picks the overlay text color when the user has not chosen one, and decides whether stored color
 * data counts as a user customization.
 */
package com.example.transparentreminder.overlay

import com.example.transparentreminder.settings.ThemeMode

/**
 * Separates "automatic theme mirroring" from explicit text-color customization.
 */
object OverlayColorRules {
    const val LIGHT_TEXT_COLOR = 0xFF000000.toInt()
    const val DARK_TEXT_COLOR = 0xFFFFFFFF.toInt()

    @JvmStatic
    fun automaticTextColor(themeMode: ThemeMode, systemDark: Boolean): Int = when (themeMode) {
        ThemeMode.LIGHT -> LIGHT_TEXT_COLOR
        ThemeMode.DARK -> DARK_TEXT_COLOR
        ThemeMode.SYSTEM -> if (systemDark) DARK_TEXT_COLOR else LIGHT_TEXT_COLOR
    }

    @JvmStatic
    fun isCustomized(
        hasMarker: Boolean,
        markerValue: Boolean,
        hasStoredColor: Boolean,
        storedColor: Int
    ): Boolean = when {
        // An explicit marker wins; without one, a stored opaque white (DARK_TEXT_COLOR) is treated
        // as not customized.
        hasMarker -> markerValue
        else -> hasStoredColor && storedColor != DARK_TEXT_COLOR
    }
}
