/*
 * Supplies the default AppSettings, clamps stored numbers into allowed ranges, and converts
 * preference enums and speed levels into display values. Every function is stateless and marked
 * @JvmStatic, so Java code can call it on the class itself. sanitize returns a new copy rather
 * than changing its input. resolveDisplaySeconds clamps the speed itself, so it gives a valid
 * answer even for settings that were never sanitized.
 */
package com.example.transparentreminder.settings

object SettingsRules {
    /**
     * These baseline values already fall inside the ranges that sanitize enforces.
     */
    @JvmStatic
    fun defaults(): AppSettings {
        return AppSettings(
            defaultFontMode = DefaultFontMode.SYSTEM,
            defaultFontFamilyId = "default",
            defaultFontSizeSp = 28,
            defaultWeight = DefaultWeight.REGULAR,
            defaultAlphaPercent = 80,
            defaultSpeedLevel = 3,
            defaultPosition = DefaultPosition.TOP,
            themeMode = ThemeMode.SYSTEM,
            bootStartEnabled = false,
            notificationControlsEnabled = true,
            autoRestoreEnabled = true,
            animationEnabled = true,
            overlayWasRunning = false
        )
    }

    @JvmStatic
    fun sanitize(settings: AppSettings): AppSettings {
        val fontSize = settings.defaultFontSizeSp.coerceIn(12, 72)
        // The upper bound equals the default, so a stored 95 becomes 80 and a stored 5 becomes 20.
        val alpha = settings.defaultAlphaPercent.coerceIn(20, 80)
        val speed = settings.defaultSpeedLevel.coerceIn(1, 5)
        // A blank or whitespace-only id falls back to "default"; the enum fields and flags are
        // copied through unchanged.
        val fontFamilyId = settings.defaultFontFamilyId.ifBlank { "default" }

        return settings.copy(
            defaultFontFamilyId = fontFamilyId,
            defaultFontSizeSp = fontSize,
            defaultAlphaPercent = alpha,
            defaultSpeedLevel = speed
        )
    }

    /**
     * In SYSTEM mode the result is always "default", whatever family id is stored.
     */
    @JvmStatic
    fun resolveFontFamilyId(settings: AppSettings): String {
        return if (settings.defaultFontMode == DefaultFontMode.SYSTEM) {
            "default"
        } else {
            settings.defaultFontFamilyId
        }
    }

    @JvmStatic
    fun resolveYOffset(settings: AppSettings): Int {
        return when (settings.defaultPosition) {
            DefaultPosition.TOP -> 0
            DefaultPosition.MIDDLE -> 50
            DefaultPosition.BOTTOM -> 100
        }
    }

    /**
     * A higher level means a shorter display: level 1 gives 5 seconds and level 5 gives 1. A
     * stored 9 is clamped to 5 and yields 1, while 0 is clamped to 1 and yields 5.
     */
    @JvmStatic
    fun resolveDisplaySeconds(settings: AppSettings): Int {
        return when (settings.defaultSpeedLevel.coerceIn(1, 5)) {
            1 -> 5
            2 -> 4
            3 -> 3
            4 -> 2
            else -> 1
        }
    }

    /**
     * Only BOLD counts as bold; MEDIUM (500) does not, although it is heavier than REGULAR.
     */
    @JvmStatic
    fun resolveBold(settings: AppSettings): Boolean {
        return settings.defaultWeight == DefaultWeight.BOLD
    }

    @JvmStatic
    fun resolveFontWeight(settings: AppSettings): Int {
        return when (settings.defaultWeight) {
            DefaultWeight.LIGHT -> 300
            DefaultWeight.REGULAR -> 400
            DefaultWeight.MEDIUM -> 500
            DefaultWeight.BOLD -> 700
        }
    }
}
