package com.example.transparentreminder.ui.history

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.example.transparentreminder.carousel.CarouselRules
import com.example.transparentreminder.data.local.HistoryEntryEntity
import com.example.transparentreminder.history.HistoryUsePayload

/**
 * Favourites, recent entries and templates, searchable; using one hands its payload to onUse.
 */
@Composable
fun HistoryScreen(viewModel: HistoryViewModel, onUse: (HistoryUsePayload) -> Unit) {
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val clipboard = LocalClipboardManager.current
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        OutlinedTextField(
            value = uiState.query,
            onValueChange = viewModel::updateQuery,
            modifier = Modifier.fillMaxWidth(),
            placeholder = { Text("搜索历史和模板") },
            singleLine = true,
        )
        uiState.errorMessage?.let { message ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(message, Modifier.weight(1f), color = MaterialTheme.colorScheme.error)
                TextButton(onClick = viewModel::clearError) { Text("知道了") }
            }
        }
        if (uiState.isLoading) {
            CircularProgressIndicator()
            return@Column
        }
        if (uiState.searchNoResult) Text("没有找到相关内容", color = MaterialTheme.colorScheme.onSurfaceVariant)
        if (uiState.favorites.isNotEmpty()) {
            Text("我的收藏", style = MaterialTheme.typography.titleMedium)
            uiState.favorites.forEach { entry -> EntryCard(entry, viewModel, onUse) }
        }
        if (uiState.recent.isNotEmpty()) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("最近使用", Modifier.weight(1f), style = MaterialTheme.typography.titleMedium)
                TextButton(onClick = viewModel::clearRecent) { Text("清空最近") }
            }
            uiState.recent.forEach { entry -> EntryCard(entry, viewModel, onUse) }
        }
        if (uiState.templates.isNotEmpty()) {
            Text("模板", style = MaterialTheme.typography.titleMedium)
            uiState.templates.forEach { template ->
                HistoryCard(
                    title = template.text,
                    items = template.carouselItems,
                    actions = listOf(
                        "使用" to { onUse(viewModel.usePayload(template)) },
                        (if (template.isFavorite) "取消收藏" else "收藏") to { viewModel.toggleTemplateFavorite(template) },
                        "复制" to { clipboard.setText(AnnotatedString(template.copyText)) },
                    ),
                )
            }
        }
    }
}

@Composable
private fun EntryCard(entry: HistoryEntryEntity, viewModel: HistoryViewModel, onUse: (HistoryUsePayload) -> Unit) {
    HistoryCard(
        title = entry.text,
        items = entry.carouselItems(),
        actions = listOf(
            "使用" to { onUse(viewModel.usePayload(entry)) },
            if (entry.isFavorite) "取消收藏" to { viewModel.unfavoriteEntry(entry) } else "收藏" to { viewModel.favoriteEntry(entry) },
            "删除" to { viewModel.deleteEntry(entry) },
        ),
    )
}

@Composable
private fun HistoryCard(title: String, items: List<String>, actions: List<Pair<String, () -> Unit>>) {
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(horizontal = 16.dp, vertical = 10.dp)) {
            Text(title, style = MaterialTheme.typography.bodyLarge)
            // A carousel lists its items under its title.
            if (items.size >= CarouselRules.MIN_ITEMS) {
                Text(items.joinToString(" / "), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
            }
            Row {
                actions.forEach { (label, action) -> TextButton(onClick = action) { Text(label) } }
            }
        }
    }
}
