/*
 * Holds the settings screen state: the current settings, which start from the rule defaults, plus
 * a clearing flag and an optional message.
 */
package com.example.transparentreminder.ui.settings

import com.example.transparentreminder.settings.AppSettings
import com.example.transparentreminder.settings.SettingsRules

data class SettingsUiState(
    val settings: AppSettings = SettingsRules.defaults(),
    val isClearing: Boolean = false,
    val message: String? = null
)
