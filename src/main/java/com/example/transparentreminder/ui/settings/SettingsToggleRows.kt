/*
 * Shows three switch rows, each reading one flag from uiState's current settings and wired to a
 * matching viewModel update method. Reading uiState.value inside this composable makes it
 * recompose whenever the settings state changes.
 */
package com.example.transparentreminder.ui.settings

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

@Composable
internal fun SettingsToggleRows(
    viewModel: SettingsViewModel,
    uiState: State<SettingsUiState>,
) {
    val bootStartEnabled = uiState.value.settings.bootStartEnabled
    // Keyed on viewModel, so the bound method reference is rebuilt only when a different view
    // model arrives and stays stable otherwise.
    val onBootStartChange = remember(viewModel) { viewModel::updateBootStart }
    SwitchSettingRow("开机启动", "权限允许时恢复上次服务状态", bootStartEnabled, onBootStartChange)
    SettingDivider()
    val notificationControlsEnabled = uiState.value.settings.notificationControlsEnabled
    val onNotificationControlsChange = remember(viewModel) { viewModel::updateNotificationControls }
    SwitchSettingRow(
        title = "通知栏快捷控制",
        description = "显示开始、暂停和停止",
        checked = notificationControlsEnabled,
        onCheckedChange = onNotificationControlsChange,
    )
    SettingDivider()
    val autoRestoreEnabled = uiState.value.settings.autoRestoreEnabled
    val onAutoRestoreChange = remember(viewModel) { viewModel::updateAutoRestore }
    SwitchSettingRow("自动恢复上一次内容", "关闭后冷启动显示空白", autoRestoreEnabled, onAutoRestoreChange)
}
