/*
 * Provides a fixed list of named carousel templates, each with several item texts, and a
 * case-insensitive search over their names and items.
 */
package com.example.transparentreminder.history

object OfficialFocusTemplates {

    @JvmField
    val CAROUSELS: List<FocusTemplate> = listOf(
        FocusTemplate(
            name = "专注学习",
            items = listOf("先完成最重要的一件事", "不要打开短视频", "专注二十五分钟", "完成以后再休息")
        ),
        FocusTemplate(
            name = "健身提醒",
            items = listOf("保持核心收紧", "控制动作速度", "不要追求虚假重量", "训练后记得补充蛋白质")
        ),
        FocusTemplate(
            name = "工作纪律",
            items = listOf("不冲动", "不追高", "严格执行计划", "先控制风险")
        )
    )

    @JvmStatic
    fun search(query: String): List<FocusTemplate> {
        // Trimming makes a blank or whitespace-only query count as empty, so it returns the whole
        // list unfiltered.
        val keyword = query.trim()
        if (keyword.isEmpty()) return CAROUSELS
        // A template matches when the keyword appears in its name or in any single item, and the
        // whole template is returned, not just the matching items.
        return CAROUSELS.filter { item ->
            item.name.contains(keyword, ignoreCase = true) ||
                item.items.any { value -> value.contains(keyword, ignoreCase = true) }
        }
    }
}
