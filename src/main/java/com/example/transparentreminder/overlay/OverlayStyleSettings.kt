/*
 * Style values for one overlay display; fontWeight defaults to 700 when bold and 400 otherwise,
 * unless a caller passes an explicit weight.
 */
package com.example.transparentreminder.overlay

data class OverlayStyleSettings(
    val displaySeconds: Int,
    val fontSizeSp: Int,
    val textColor: Int,
    val alphaPercent: Int,
    val xOffset: Int,
    val yOffset: Int,
    val scrollMode: Boolean,
    val multiLineMode: Boolean,
    val floatingLineCount: Int,
    val fontFamilyId: String,
    val bold: Boolean,
    val italic: Boolean,
    val fontWeight: Int = if (bold) 700 else 400
)
