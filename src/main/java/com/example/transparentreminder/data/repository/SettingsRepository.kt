/*
 * Stores app-wide display and behaviour settings in a private SharedPreferences file and exposes
 * them through a StateFlow. Settings are loaded once at construction; each missing or unreadable
 * key falls back to SettingsRules.defaults(), and the whole result goes through
 * SettingsRules.sanitize. save sanitizes, writes every field, then publishes the sanitized value.
 * update applies a transform to the current value and goes through save, while reset wipes the
 * file and publishes the defaults.
 */
package com.example.transparentreminder.data.repository

import android.content.Context

import com.example.transparentreminder.settings.AppSettings
import com.example.transparentreminder.settings.DefaultFontMode
import com.example.transparentreminder.settings.DefaultPosition
import com.example.transparentreminder.settings.DefaultWeight
import com.example.transparentreminder.settings.SettingsRules
import com.example.transparentreminder.settings.ThemeMode

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class SettingsRepository(context: Context) {
    private val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    /**
     * read() runs here, so prefs must be declared first; the flow therefore starts with the stored
     * settings rather than plain defaults.
     */
    private val mutableSettings = MutableStateFlow(read())
    val settings: StateFlow<AppSettings> = mutableSettings.asStateFlow()

    fun current(): AppSettings = mutableSettings.value

    fun update(transform: (AppSettings) -> AppSettings) {
        save(transform(current()))
    }

    fun save(value: AppSettings) {
        // Sanitizing before the write means storage and the flow hold the same corrected value.
        val sanitized = SettingsRules.sanitize(value)
        // Enums are stored by name, numbers and flags by their raw value; apply() queues the write
        // without blocking, and the new value is published right after.
        prefs.edit()
            .putString(KEY_FONT_MODE, sanitized.defaultFontMode.name)
            .putString(KEY_FONT_ID, sanitized.defaultFontFamilyId)
            .putInt(KEY_FONT_SIZE, sanitized.defaultFontSizeSp)
            .putString(KEY_WEIGHT, sanitized.defaultWeight.name)
            .putInt(KEY_ALPHA, sanitized.defaultAlphaPercent)
            .putInt(KEY_SPEED, sanitized.defaultSpeedLevel)
            .putString(KEY_POSITION, sanitized.defaultPosition.name)
            .putString(KEY_THEME, sanitized.themeMode.name)
            .putBoolean(KEY_BOOT_START, sanitized.bootStartEnabled)
            .putBoolean(KEY_NOTIFICATION_CONTROLS, sanitized.notificationControlsEnabled)
            .putBoolean(KEY_AUTO_RESTORE, sanitized.autoRestoreEnabled)
            .putBoolean(KEY_ANIMATION, sanitized.animationEnabled)
            .putBoolean(KEY_OVERLAY_WAS_RUNNING, sanitized.overlayWasRunning)
            .apply()
        mutableSettings.value = sanitized
    }

    /**
     * clear() removes every key in this file, so a later read() rebuilds from defaults; the flow
     * here is set to the defaults directly, without going through sanitize.
     */
    fun reset() {
        prefs.edit().clear().apply()
        mutableSettings.value = SettingsRules.defaults()
    }

    private fun read(): AppSettings {
        val defaults = SettingsRules.defaults()
        // Each getter's fallback is the matching default, so a key never written yields that
        // default, and the Elvis on the font id covers a null result from getString. sanitize then
        // corrects any stored number that is out of range.
        return SettingsRules.sanitize(
            AppSettings(
                defaultFontMode = enumValue(KEY_FONT_MODE, defaults.defaultFontMode),
                defaultFontFamilyId = prefs.getString(KEY_FONT_ID, defaults.defaultFontFamilyId) ?: "default",
                defaultFontSizeSp = prefs.getInt(KEY_FONT_SIZE, defaults.defaultFontSizeSp),
                defaultWeight = enumValue(KEY_WEIGHT, defaults.defaultWeight),
                defaultAlphaPercent = prefs.getInt(KEY_ALPHA, defaults.defaultAlphaPercent),
                defaultSpeedLevel = prefs.getInt(KEY_SPEED, defaults.defaultSpeedLevel),
                defaultPosition = enumValue(KEY_POSITION, defaults.defaultPosition),
                themeMode = enumValue(KEY_THEME, defaults.themeMode),
                bootStartEnabled = prefs.getBoolean(KEY_BOOT_START, defaults.bootStartEnabled),
                notificationControlsEnabled = prefs.getBoolean(KEY_NOTIFICATION_CONTROLS, defaults.notificationControlsEnabled),
                autoRestoreEnabled = prefs.getBoolean(KEY_AUTO_RESTORE, defaults.autoRestoreEnabled),
                animationEnabled = prefs.getBoolean(KEY_ANIMATION, defaults.animationEnabled),
                overlayWasRunning = prefs.getBoolean(KEY_OVERLAY_WAS_RUNNING, defaults.overlayWasRunning)
            )
        )
    }

    /**
     * enumValueOf throws when the stored name matches no constant of T; runCatching then returns
     * fallback, so one unreadable key does not stop the remaining settings from loading.
     */
    private inline fun <reified T : Enum<T>> enumValue(key: String, fallback: T): T = runCatching {
        enumValueOf<T>(prefs.getString(key, fallback.name) ?: fallback.name)
    }.getOrDefault(fallback)

    /**
     * These strings are the stored key names; changing one leaves earlier saved values unread, and
     * those fields fall back to defaults.
     */
    companion object {
        private const val PREFS_NAME = "focus_line_settings"
        private const val KEY_FONT_MODE = "default_font_mode"
        private const val KEY_FONT_ID = "default_font_id"
        private const val KEY_FONT_SIZE = "default_font_size"
        private const val KEY_WEIGHT = "default_weight"
        private const val KEY_ALPHA = "default_alpha"
        private const val KEY_SPEED = "default_speed"
        private const val KEY_POSITION = "default_position"
        private const val KEY_THEME = "theme_mode"
        private const val KEY_BOOT_START = "boot_start"
        private const val KEY_NOTIFICATION_CONTROLS = "notification_controls"
        private const val KEY_AUTO_RESTORE = "auto_restore"
        private const val KEY_ANIMATION = "animation"
        private const val KEY_OVERLAY_WAS_RUNNING = "overlay_was_running"
    }
}
