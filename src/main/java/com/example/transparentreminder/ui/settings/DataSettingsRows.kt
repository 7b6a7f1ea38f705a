/*
 * Renders the data section: export calls the caller's callback directly, while clear only sets the
 * shared confirmation flag to true, so this row deletes nothing itself.
 */
package com.example.transparentreminder.ui.settings

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
internal fun DataSettingsRows(
    onExport: () -> Unit,
    showClearConfirmation: MutableState<Boolean>,
) {
    NavigationSettingRow("导出数据", "导出历史文字和模板", onExport)
    SettingDivider()
    val onClearClick = remember { { showClearConfirmation.value = true } }
    NavigationSettingRow("清除全部数据", "删除历史、收藏并重置设置", onClearClick, danger = true)
}
