/*
 * User-level default preferences and app flags; SettingsRules builds the initial instance, clamps
 * its numeric ranges and turns its enums and levels into concrete display values.
 */
package com.example.transparentreminder.settings

data class AppSettings(
    val defaultFontMode: DefaultFontMode,
    val defaultFontFamilyId: String,
    val defaultFontSizeSp: Int,
    val defaultWeight: DefaultWeight,
    val defaultAlphaPercent: Int,
    val defaultSpeedLevel: Int,
    val defaultPosition: DefaultPosition,
    val themeMode: ThemeMode,
    val bootStartEnabled: Boolean,
    val notificationControlsEnabled: Boolean,
    val autoRestoreEnabled: Boolean,
    val animationEnabled: Boolean,
    val overlayWasRunning: Boolean
)
