/*
 * Renders the theme choice and animation switch: the theme row shows the current mode's display
 * name and offers every ThemeMode entry as a label-to-value pair, and a pick calls
 * viewModel.updateTheme.
 */
package com.example.transparentreminder.ui.settings

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.example.transparentreminder.settings.ThemeMode

@Composable
internal fun ThemeAnimationRows(
    viewModel: SettingsViewModel,
    uiState: State<SettingsUiState>,
) {
    val themeDisplayName = getDisplayName(uiState.value.settings.themeMode)
    // Not remembered, so the list is rebuilt on each recomposition; choices follow ThemeMode
    // declaration order.
    val themeModes = ThemeMode.entries.map { getDisplayName(it) to it }
    val onThemeChange = remember(viewModel) { viewModel::updateTheme }
    ChoiceSettingRow("主题模式", themeDisplayName, themeModes, onThemeChange)
    SettingDivider()
    val animationEnabled = uiState.value.settings.animationEnabled
    val onAnimationChange = remember(viewModel) { viewModel::updateAnimation }
    SwitchSettingRow("动画效果", "悬浮文字平滑进入和退出", animationEnabled, onAnimationChange)
}
