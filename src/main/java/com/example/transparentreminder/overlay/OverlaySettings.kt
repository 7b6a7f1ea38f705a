/*
 * Reads and writes the overlay style in one SharedPreferences file. The numeric settings other
 * than text color are clamped to fixed ranges on both write and read, so out-of-range stored data
 * never reaches callers. The stored text color is used only when it counts as customized;
 * otherwise the caller's automatic color applies. setStyle writes values without touching the
 * customization marker, while setUserStyle also marks the color as customized. getDisplaySeconds
 * and setDisplaySeconds are read-modify-write shortcuts over getStyle and setStyle.
 */
package com.example.transparentreminder.overlay

import android.content.Context
import android.graphics.Color

object OverlaySettings {
    internal const val PREFS_NAME = "overlay_settings"

    private const val KEY_DISPLAY_SECONDS = "display_seconds"
    private const val KEY_FONT_SIZE_SP = "font_size_sp"
    private const val KEY_TEXT_COLOR = "text_color"
    private const val KEY_ALPHA_PERCENT = "alpha_percent"
    private const val KEY_X_OFFSET = "x_offset"
    private const val KEY_Y_OFFSET = "y_offset"
    private const val KEY_SCROLL_MODE = "scroll_mode"
    private const val KEY_MULTI_LINE_MODE = "multi_line_mode"
    private const val KEY_FLOATING_LINE_COUNT = "floating_line_count"
    private const val KEY_FONT_FAMILY_ID = "font_family_id"
    private const val KEY_BOLD = "bold"
    private const val KEY_ITALIC = "italic"
    private const val KEY_FONT_WEIGHT = "font_weight"
    private const val KEY_TEXT_COLOR_CUSTOMIZED = "text_color_customized"

    private const val DEFAULT_DISPLAY_SECONDS = 3
    private const val MIN_DISPLAY_SECONDS = 1
    private const val MAX_DISPLAY_SECONDS = 60
    private const val DEFAULT_FONT_SIZE_SP = 28
    private const val MIN_FONT_SIZE_SP = 12
    private const val MAX_FONT_SIZE_SP = 72
    private const val MIN_ALPHA_PERCENT = 20
    private const val MAX_ALPHA_PERCENT = 80
    private const val MIN_X_OFFSET = -500
    private const val MAX_X_OFFSET = 500
    private const val DEFAULT_Y_OFFSET = 15
    private const val MIN_Y_OFFSET = 0
    private const val MAX_Y_OFFSET = 100

    /**
     * automaticTextColor defaults to white, the same value isCustomized treats as not customized
     * when no marker exists.
     */
    fun getStyle(
        context: Context,
        automaticTextColor: Int = Color.WHITE
    ): OverlayStyleSettings {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

        val displaySeconds = prefs.getInt(
            KEY_DISPLAY_SECONDS,
            DEFAULT_DISPLAY_SECONDS
        ).coerceIn(MIN_DISPLAY_SECONDS, MAX_DISPLAY_SECONDS)

        val fontSizeSp = prefs.getInt(
            KEY_FONT_SIZE_SP,
            DEFAULT_FONT_SIZE_SP
        ).coerceIn(MIN_FONT_SIZE_SP, MAX_FONT_SIZE_SP)

        // isTextColorCustomized may write the marker as a side effect, so the first read of the
        // style can modify prefs.
        val textColor = if (isTextColorCustomized(context)) {
            prefs.getInt(KEY_TEXT_COLOR, automaticTextColor)
        } else {
            automaticTextColor
        }

        // Alpha defaults to the maximum, 80 percent, when nothing is stored.
        val alphaPercent = prefs.getInt(
            KEY_ALPHA_PERCENT,
            MAX_ALPHA_PERCENT
        ).coerceIn(MIN_ALPHA_PERCENT, MAX_ALPHA_PERCENT)

        val xOffset = prefs.getInt(
            KEY_X_OFFSET,
            0
        ).coerceIn(MIN_X_OFFSET, MAX_X_OFFSET)

        val yOffset = prefs.getInt(
            KEY_Y_OFFSET,
            DEFAULT_Y_OFFSET
        ).coerceIn(MIN_Y_OFFSET, MAX_Y_OFFSET)

        val scrollMode = prefs.getBoolean(KEY_SCROLL_MODE, false)
        // Data holding only the multi-line flag seeds the count as 3 when the flag is on, else 1.
        // A stored count overrides this seed, and either way the result is clamped to 1..5.
        val defaultFloatingLineCount = if (prefs.getBoolean(KEY_MULTI_LINE_MODE, false)) 3 else 1
        val floatingLineCount = prefs.getInt(KEY_FLOATING_LINE_COUNT, defaultFloatingLineCount)
            .coerceIn(1, 5)

        // multiLineMode is derived from the count rather than read, so the two always agree. When
        // no weight is stored, fontWeight falls back to 700 or 400 from the bold flag.
        return OverlayStyleSettings(
            displaySeconds = displaySeconds,
            fontSizeSp = fontSizeSp,
            textColor = textColor,
            alphaPercent = alphaPercent,
            xOffset = xOffset,
            yOffset = yOffset,
            scrollMode = scrollMode,
            multiLineMode = floatingLineCount > 1,
            floatingLineCount = floatingLineCount,
            fontFamilyId = prefs.getString(KEY_FONT_FAMILY_ID, OverlayFontFamily.Default.id)
                ?: OverlayFontFamily.Default.id,
            bold = prefs.getBoolean(KEY_BOLD, false),
            italic = prefs.getBoolean(KEY_ITALIC, false),
            fontWeight = prefs.getInt(
                KEY_FONT_WEIGHT,
                if (prefs.getBoolean(KEY_BOLD, false)) 700 else 400
            ).coerceIn(100, 900)
        )
    }

    /** 只更新样式值，不改变用户自定义标记。 */
    fun setStyle(context: Context, settings: OverlayStyleSettings) {
        // Clamps with the same ranges as getStyle. It writes the multi-line flag from the clamped
        // count so the flag matches it. The font id is normalized through fromId, so an unknown id
        // is stored as the default id.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .putInt(
                KEY_DISPLAY_SECONDS,
                settings.displaySeconds.coerceIn(
                    MIN_DISPLAY_SECONDS,
                    MAX_DISPLAY_SECONDS
                )
            )
            .putInt(
                KEY_FONT_SIZE_SP,
                settings.fontSizeSp.coerceIn(
                    MIN_FONT_SIZE_SP,
                    MAX_FONT_SIZE_SP
                )
            )
            .putInt(KEY_TEXT_COLOR, settings.textColor)
            .putInt(
                KEY_ALPHA_PERCENT,
                settings.alphaPercent.coerceIn(
                    MIN_ALPHA_PERCENT,
                    MAX_ALPHA_PERCENT
                )
            )
            .putInt(
                KEY_X_OFFSET,
                settings.xOffset.coerceIn(
                    MIN_X_OFFSET,
                    MAX_X_OFFSET
                )
            )
            .putInt(
                KEY_Y_OFFSET,
                settings.yOffset.coerceIn(
                    MIN_Y_OFFSET,
                    MAX_Y_OFFSET
                )
            )
            .putBoolean(KEY_SCROLL_MODE, settings.scrollMode)
            .putInt(KEY_FLOATING_LINE_COUNT, settings.floatingLineCount.coerceIn(1, 5))
            .putBoolean(KEY_MULTI_LINE_MODE, settings.floatingLineCount.coerceIn(1, 5) > 1)
            .putString(KEY_FONT_FAMILY_ID, OverlayFontFamily.fromId(settings.fontFamilyId).id)
            .putBoolean(KEY_BOLD, settings.bold)
            .putBoolean(KEY_ITALIC, settings.italic)
            .putInt(KEY_FONT_WEIGHT, settings.fontWeight.coerceIn(100, 900))
            .apply()
    }

    /**
     * Once the marker has been written, only it matters. For example, with no marker and a stored
     * opaque black, this returns true and stores true. The white default for storedColor only
     * matters when no color is stored, and isCustomized ignores it then.
     */
    fun isTextColorCustomized(context: Context): Boolean {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val customized = OverlayColorRules.isCustomized(
            hasMarker = prefs.contains(KEY_TEXT_COLOR_CUSTOMIZED),
            markerValue = prefs.getBoolean(KEY_TEXT_COLOR_CUSTOMIZED, false),
            hasStoredColor = prefs.contains(KEY_TEXT_COLOR),
            storedColor = prefs.getInt(KEY_TEXT_COLOR, Color.WHITE)
        )
        // 标记缺失时写入一次；之后直接以标记为准。
        if (!prefs.contains(KEY_TEXT_COLOR_CUSTOMIZED)) {
            prefs.edit().putBoolean(KEY_TEXT_COLOR_CUSTOMIZED, customized).apply()
        }
        return customized
    }

    /**
     * The style is written first, then the marker is set to true, so any color passed here, even
     * white, counts as customized afterward.
     */
    fun setUserStyle(context: Context, settings: OverlayStyleSettings) {
        setStyle(context, settings)
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit().putBoolean(KEY_TEXT_COLOR_CUSTOMIZED, true).apply()
    }

    fun getDisplaySeconds(context: Context): Int {
        return getStyle(context).displaySeconds
    }

    /**
     * Reads the whole style with the white automatic default and writes it back. Other values are
     * stored again in clamped form, and the customization marker is left as it is.
     */
    fun setDisplaySeconds(context: Context, seconds: Int) {
        setStyle(
            context = context,
            settings = getStyle(context).copy(displaySeconds = seconds)
        )
    }
}
