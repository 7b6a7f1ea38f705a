/*
 * Line limits and one-based row placeholders for the carousel editor, so index 0 shows 1.
 */
package com.example.transparentreminder.ui.reminder

object CarouselEditorPresentationRules {
    const val MIN_LINES: Int = 1
    const val MAX_LINES: Int = 4

    @JvmStatic
    fun placeholder(index: Int): String = "输入第 ${index + 1} 条内容"
}
