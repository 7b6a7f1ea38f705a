package com.example.transparentreminder.ui.settings

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.example.transparentreminder.TransparentReminderApp
import com.example.transparentreminder.data.local.HistoryContentType
import com.example.transparentreminder.history.OfficialFocusTemplates
import com.example.transparentreminder.overlay.OverlaySettings
import com.example.transparentreminder.settings.DefaultFontMode
import com.example.transparentreminder.settings.DefaultPosition
import com.example.transparentreminder.settings.DefaultWeight
import com.example.transparentreminder.settings.SettingsRules
import com.example.transparentreminder.ui.history.HistoryViewModel
import kotlinx.coroutines.launch

private val FONT_MODES = listOf("系统" to DefaultFontMode.SYSTEM, "当前" to DefaultFontMode.CURRENT)
private val FONT_SIZES = listOf(16, 20, 24, 28, 32, 40, 48, 56, 64, 72).map { "$it sp" to it }
private val WEIGHTS = listOf("细" to DefaultWeight.LIGHT, "常规" to DefaultWeight.REGULAR, "中等" to DefaultWeight.MEDIUM, "粗" to DefaultWeight.BOLD)
private val ALPHAS = listOf(20, 40, 60, 80).map { "$it%" to it }
private val SPEEDS = (1..5).map { "$it" to it }
private val POSITIONS = listOf("顶部" to DefaultPosition.TOP, "中部" to DefaultPosition.MIDDLE, "底部" to DefaultPosition.BOTTOM)

private fun <T> List<Pair<String, T>>.labelOf(value: T): String = firstOrNull { it.second == value }?.first ?: "$value"

@Composable
fun SettingsScreen(viewModel: SettingsViewModel) {
    val context = LocalContext.current
    val app = context.applicationContext as TransparentReminderApp
    val uiState = viewModel.uiState.collectAsStateWithLifecycle()
    val settings = uiState.value.settings
    val scope = rememberCoroutineScope()
    val showClearConfirmation = remember { mutableStateOf(false) }
    val infoDialog = remember { mutableStateOf<InfoDialog?>(null) }
    // A changed default is written through to the overlay's style at once.
    val updateDefault = { change: () -> Unit ->
        change()
        val resolved = app.settingsRepository.current()
        OverlaySettings.setStyle(
            context,
            OverlaySettings.getStyle(context, app.automaticOverlayTextColor()).copy(
                fontFamilyId = SettingsRules.resolveFontFamilyId(resolved),
                fontWeight = SettingsRules.resolveFontWeight(resolved),
                bold = SettingsRules.resolveBold(resolved),
                displaySeconds = SettingsRules.resolveDisplaySeconds(resolved),
                yOffset = SettingsRules.resolveYOffset(resolved),
                fontSizeSp = resolved.defaultFontSizeSp,
                alphaPercent = resolved.defaultAlphaPercent,
            ),
        )
    }

    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 20.dp, vertical = 12.dp)) {
        if (uiState.value.isClearing) LinearProgressIndicator(Modifier.fillMaxWidth())
        uiState.value.message?.let { message ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(message, Modifier.weight(1f), color = MaterialTheme.colorScheme.primary)
                TextButton(onClick = viewModel::clearMessage) { Text("知道了") }
            }
        }
        SectionTitle("默认样式")
        ChoiceSettingRow("字体模式", FONT_MODES.labelOf(settings.defaultFontMode), FONT_MODES) { mode ->
            updateDefault { viewModel.updateFontMode(mode, OverlaySettings.getStyle(context).fontFamilyId) }
        }
        SettingDivider()
        ChoiceSettingRow("字号", FONT_SIZES.labelOf(settings.defaultFontSizeSp), FONT_SIZES) { updateDefault { viewModel.updateFontSize(it) } }
        SettingDivider()
        ChoiceSettingRow("字重", WEIGHTS.labelOf(settings.defaultWeight), WEIGHTS) { updateDefault { viewModel.updateWeight(it) } }
        SettingDivider()
        ChoiceSettingRow("不透明度", ALPHAS.labelOf(settings.defaultAlphaPercent), ALPHAS) { updateDefault { viewModel.updateAlpha(it) } }
        SettingDivider()
        ChoiceSettingRow("速度", SPEEDS.labelOf(settings.defaultSpeedLevel), SPEEDS) { updateDefault { viewModel.updateSpeed(it) } }
        SettingDivider()
        ChoiceSettingRow("位置", POSITIONS.labelOf(settings.defaultPosition), POSITIONS) { updateDefault { viewModel.updatePosition(it) } }
        SectionTitle("通用")
        SettingsToggleRows(viewModel, uiState)
        SectionTitle("外观")
        ThemeAnimationRows(viewModel, uiState)
        SectionTitle("数据")
        DataSettingsRows(onExport = { scope.launch { exportData(context, app) } }, showClearConfirmation)
        SectionTitle("关于")
        AboutSettingsRows(
            versionName = context.packageManager.getPackageInfo(context.packageName, 0).versionName.orEmpty(),
            onFeedback = {
                val feedback = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_SUBJECT, "用户反馈")
                context.startActivity(Intent.createChooser(feedback, "用户反馈"))
            },
            infoDialog = infoDialog,
        )
    }

    if (showClearConfirmation.value) {
        AlertDialog(
            onDismissRequest = { showClearConfirmation.value = false },
            title = { Text("清除全部数据？") },
            text = { Text("历史、收藏和设置都会被清除，且无法恢复。") },
            confirmButton = {
                TextButton(onClick = {
                    showClearConfirmation.value = false
                    viewModel.clearAllData()
                }) { Text("清除") }
            },
            dismissButton = { TextButton(onClick = { showClearConfirmation.value = false }) { Text("取消") } },
        )
    }
    infoDialog.value?.let { kind ->
        AlertDialog(
            onDismissRequest = { infoDialog.value = null },
            title = { Text(if (kind == InfoDialog.OPEN_SOURCE) "开源组件" else "隐私政策") },
            text = {
                Text(
                    if (kind == InfoDialog.OPEN_SOURCE) {
                        "本应用使用了 Kotlin、Kotlin 协程、AndroidX、Jetpack Compose、Material 3 和 Room 等开源组件。"
                    } else {
                        "提醒文字、历史和设置只保存在本机，不会上传到任何服务器。"
                    },
                )
            },
            confirmButton = { TextButton(onClick = { infoDialog.value = null }) { Text("关闭") } },
        )
    }
}

@Composable
private fun SectionTitle(title: String) {
    Text(
        title,
        Modifier.padding(top = 20.dp, bottom = 4.dp),
        color = MaterialTheme.colorScheme.primary,
        style = MaterialTheme.typography.labelLarge,
    )
}

/**
 * Shares the history entries and the templates as plain text through the system's share sheet.
 */
private suspend fun exportData(context: Context, app: TransparentReminderApp) {
    val entries = app.historyRepository.getAllEntries()
    val text = buildString {
        appendLine("历史文字")
        entries.forEach { entry ->
            appendLine(
                if (entry.contentType == HistoryContentType.CAROUSEL) entry.carouselItems().joinToString(" / ") else entry.text,
            )
        }
        appendLine()
        appendLine("模板")
        HistoryViewModel.OFFICIAL_TEMPLATES.forEach { appendLine(it) }
        OfficialFocusTemplates.CAROUSELS.forEach { appendLine("${it.name}：${it.items.joinToString(" / ")}") }
    }
    val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
    context.startActivity(Intent.createChooser(send, "导出数据"))
}
