/*
 * Builds the about section as rows separated by dividers: two static text rows, then three
 * navigation rows. The open-source and privacy rows only write a value into the caller-owned
 * infoDialog state, leaving any dialog display to whoever reads it, while feedback passes the
 * caller's callback through unchanged.
 */
package com.example.transparentreminder.ui.settings

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
internal fun AboutSettingsRows(
    versionName: String,
    onFeedback: () -> Unit,
    infoDialog: MutableState<InfoDialog?>,
) {
    StaticSettingRow("Focus Line", "把最重要的话留在眼前")
    SettingDivider()
    StaticSettingRow("当前版本号", versionName)
    SettingDivider()
    // Unkeyed remember keeps one lambda for this composition, so the row gets a stable callback
    // across recompositions.
    val onOpenSourceClick = remember { { infoDialog.value = InfoDialog.OPEN_SOURCE } }
    NavigationSettingRow("开源组件", null, onOpenSourceClick)
    SettingDivider()
    val onPrivacyClick = remember { { infoDialog.value = InfoDialog.PRIVACY } }
    NavigationSettingRow("隐私政策", null, onPrivacyClick)
    SettingDivider()
    NavigationSettingRow("用户反馈", null, onFeedback)
}
