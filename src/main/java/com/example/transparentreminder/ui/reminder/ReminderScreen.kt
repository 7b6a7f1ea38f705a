package com.example.transparentreminder.ui.reminder

import android.content.Intent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.example.transparentreminder.CarouselStartRequest
import com.example.transparentreminder.TransparentReminderApp
import com.example.transparentreminder.carousel.CarouselRules
import com.example.transparentreminder.carousel.StartDecision
import com.example.transparentreminder.overlay.OverlayRuntimeState
import com.example.transparentreminder.overlay.OverlaySettings
import com.example.transparentreminder.overlay.OverlayStyleSettings
import com.example.transparentreminder.overlay.OverlayTextService
import com.example.transparentreminder.ui.history.HistoryViewModel

/**
 * The home page: the editor and start button while stopped; status, controls, edit and style while
 * the overlay is active; the saved reminders below.
 */
@Composable
fun ReminderScreen(
    viewModel: ReminderViewModel,
    historyViewModel: HistoryViewModel,
    reminderText: MutableState<String>,
    startOverlay: (Intent) -> Unit,
) {
    val context = LocalContext.current
    val app = context.applicationContext as TransparentReminderApp
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val state by app.overlayRuntimeStore.state.collectAsState()
    val snapshot by app.carouselPlaybackStore.state.collectAsState()
    val liveOverlayStyle = remember { mutableStateOf(OverlaySettings.getStyle(context, app.automaticOverlayTextColor())) }
    var editing by rememberSaveable { mutableStateOf(false) }
    var pendingCarousel by remember { mutableStateOf<CarouselStartRequest?>(null) }
    val onOverlayStyleChange = remember { { style: OverlayStyleSettings -> OverlaySettings.setUserStyle(context, style) } }
    val startCarousel = { request: CarouselStartRequest ->
        historyViewModel.recordUsedCarousel(request.items, request.intervalSeconds)
        startOverlay(OverlayTextService.carouselIntent(context, request))
        editing = false
    }
    val submit = ReminderSubmitAction(
        uiState = uiState,
        onSavePrimaryReminder = viewModel::savePrimaryReminder,
        firstReminder = uiState.reminders.firstOrNull(),
        onStartOverlayWithText = { text ->
            historyViewModel.recordUsedText(text)
            startOverlay(OverlayTextService.textIntent(context, text))
            editing = false
        },
        onStartCarousel = {
            viewModel.carouselForStart()?.let { draft ->
                val request = CarouselStartRequest(draft.items.map { it.text.trim() }, draft.intervalSeconds)
                val decision = CarouselRules.startDecision(
                    state != OverlayRuntimeState.STOPPED,
                    snapshot?.fingerprint.orEmpty(),
                    CarouselRules.fingerprint(request.items, request.intervalSeconds),
                )
                when (decision) {
                    StartDecision.START -> startCarousel(request)
                    StartDecision.NO_OP -> Unit
                    StartDecision.CONFIRM_UPDATE -> pendingCarousel = request
                }
            }
        },
        liveOverlayStyle = liveOverlayStyle,
        // A start stores the style as it stands; only the style card's changes count as the user's colour.
        onOverlayStyleChange = { style -> OverlaySettings.setStyle(context, style) },
        reminderText = reminderText,
    )

    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        if (state != OverlayRuntimeState.STOPPED) {
            Text(HomePresentationRules.statusLabel(state), color = carouselBlue, style = MaterialTheme.typography.titleMedium)
            Text(
                HomePresentationRules.runningText(uiState.reminders.firstOrNull()?.text.orEmpty(), snapshot),
                style = MaterialTheme.typography.headlineSmall,
            )
            val position = HomePresentationRules.carouselPosition(snapshot)
            if (position.isNotEmpty()) Text(position, color = carouselMuted)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                HomePresentationRules.actionsFor(state).forEach { action ->
                    OutlinedButton(onClick = { context.startService(OverlayTextService.actionIntent(context, action)) }) {
                        Text(OverlayTextService.actionLabel(action))
                    }
                }
            }
            TextButton(
                onClick = { editing = !editing },
                modifier = Modifier.semantics { contentDescription = HomePresentationRules.editButtonContentDescription(editing) },
            ) { Text(HomePresentationRules.editButtonLabel(editing)) }
        }
        AnimatedVisibility(HomePresentationRules.showEditor(state, editing)) {
            Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
                ReminderDisplayContent(
                    uiState = uiState,
                    onDisplayModeChange = viewModel::setDisplayMode,
                    reminderText = reminderText,
                    onCarouselTextChange = viewModel::updateCarouselItem,
                    onAddCarouselItem = viewModel::addCarouselItem,
                    onCopyCarouselItem = viewModel::copyCarouselItem,
                    onDeleteCarouselItem = viewModel::deleteCarouselItem,
                    onMoveCarouselItem = viewModel::moveCarouselItem,
                    onCarouselIntervalChange = viewModel::setCarouselInterval,
                    liveOverlayStyle = liveOverlayStyle,
                )
                PrimaryStartButton(if (state == OverlayRuntimeState.STOPPED) "开始显示" else "更新显示", submit)
            }
        }
        AnimatedVisibility(HomePresentationRules.showStyleSettings(state)) {
            ReminderStyleSettingsContent(onOverlayStyleChange, liveOverlayStyle)
        }
        SavedReminders(uiState, viewModel)
    }

    pendingCarousel?.let { request ->
        AlertDialog(
            onDismissRequest = { pendingCarousel = null },
            title = { Text("更新轮播内容？") },
            text = { Text("正在显示的轮播将替换为新的内容。") },
            confirmButton = {
                TextButton(onClick = {
                    pendingCarousel = null
                    startCarousel(request)
                }) { Text("更新") }
            },
            dismissButton = { TextButton(onClick = { pendingCarousel = null }) { Text("取消") } },
        )
    }
    if (uiState.isEditorOpen) {
        AlertDialog(
            onDismissRequest = viewModel::closeEditor,
            title = { Text(if (uiState.editingReminder == null) "新建提醒" else "编辑提醒") },
            text = { OutlinedTextField(value = uiState.draftText, onValueChange = viewModel::updateDraftText) },
            confirmButton = { TextButton(onClick = viewModel::saveReminder) { Text("保存") } },
            dismissButton = { TextButton(onClick = viewModel::closeEditor) { Text("取消") } },
        )
    }
}

@Composable
private fun PrimaryStartButton(label: String, onClick: () -> Unit) {
    val interactionSource = remember { MutableInteractionSource() }
    val pressed by interactionSource.collectIsPressedAsState()
    val scale by animateFloatAsState(
        if (pressed) HomeVisualTokens.PRESSED_SCALE else 1f,
        tween(HomeVisualTokens.PRESS_MILLIS),
        label = "press",
    )
    Button(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth().height(HomeVisualTokens.PRIMARY_BUTTON_HEIGHT_DP.dp).scale(scale),
        shape = RoundedCornerShape(HomeVisualTokens.PRIMARY_BUTTON_CORNER_DP.dp),
        interactionSource = interactionSource,
    ) { Text(label, style = MaterialTheme.typography.titleMedium) }
}

@Composable
private fun SavedReminders(uiState: ReminderUiState, viewModel: ReminderViewModel) {
    Column {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text("已保存的提醒", Modifier.weight(1f), style = MaterialTheme.typography.titleMedium)
            TextButton(onClick = viewModel::openNewReminderEditor) { Text("新建") }
        }
        uiState.reminders.forEach { reminder ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(reminder.text, Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium)
                TextButton(onClick = { viewModel.openEditReminderEditor(reminder) }) { Text("编辑") }
                TextButton(onClick = { viewModel.deleteReminder(reminder) }) { Text("删除") }
            }
        }
    }
}
