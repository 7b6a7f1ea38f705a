/*
 * Builds the history screen's state from stored history entries and a search keyword, and passes
 * the user's actions back to the repository. uiState combines three flows: the observed entries,
 * the query and the current error. Each time one of them changes, it splits the entries into
 * favorites and recently used lists, filters them and two template sources through HistoryRules,
 * and marks which templates are already favorited. Every write goes through runSaving, which
 * reports a failure through the same errorMessage flow, so read and save errors both reach the UI
 * through uiState.
 */
package com.example.transparentreminder.ui.history

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.transparentreminder.data.local.HistoryEntryEntity
import com.example.transparentreminder.data.local.HistorySource
import com.example.transparentreminder.data.repository.HistoryRepository
import com.example.transparentreminder.history.HistoryRules
import com.example.transparentreminder.history.HistorySnapshot
import com.example.transparentreminder.history.HistoryUsePayload
import com.example.transparentreminder.history.OfficialFocusTemplates
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class HistoryViewModel(
    private val repository: HistoryRepository
) : ViewModel() {
    /**
     * Starts empty, and HistoryRules.filter receives it unchanged on every emission.
     */
    private val query = MutableStateFlow("")
    private val errorMessage = MutableStateFlow<String?>(null)

    val uiState: StateFlow<HistoryUiState> = combine(
        repository.observeEntries().catch {
            errorMessage.value = "数据读取失败"
            emit(emptyList())
        },
        query,
        errorMessage
    ) { entries, keyword, error ->
        val favorites = entries
            .filter { it.isFavorite }
            .sortedWith(compareByDescending<HistoryEntryEntity> { it.lastUsedAt }.thenByDescending { it.createdAt })
        // Only entries used at least once are kept, sorted like favorites: the latest lastUsedAt
        // comes first, and ties go to the newer createdAt.
        val recent = entries
            .filter { it.useCount > 0 }
            .sortedWith(compareByDescending<HistoryEntryEntity> { it.lastUsedAt }.thenByDescending { it.createdAt })
        // Filtering runs on snapshots, while the UI needs entities, so the ids in the result are
        // used below to pick the matching entities back out.
        val filteredSnapshots = HistoryRules.filter(
            query = keyword,
            favorites = favorites.map { it.toSnapshot() },
            recent = recent.map { it.toSnapshot() },
            templates = OFFICIAL_TEMPLATES
        )
        // Filtering the already sorted entity lists by these id sets keeps the sort order from
        // above, whatever order HistoryRules returns.
        val filteredFavoriteIds = filteredSnapshots.favorites.map { it.id }.toSet()
        val filteredRecentIds = filteredSnapshots.recent.map { it.id }.toSet()
        HistoryUiState(
            isLoading = false,
            query = keyword,
            favorites = favorites.filter { it.id in filteredFavoriteIds },
            recent = recent.filter { it.id in filteredRecentIds },
            templates = filteredSnapshots.templates.map { text ->
                TemplateUiItem(text, entries.any { it.text == text && it.isFavorite })
            } + OfficialFocusTemplates.search(keyword).map { focusTemplate ->
                val dedupeKey = HistoryRules.carouselDedupeKey(
                    focusTemplate.items,
                    focusTemplate.intervalSeconds
                )
                TemplateUiItem(
                    text = focusTemplate.name,
                    isFavorite = entries.any {
                        it.dedupeKey == dedupeKey && it.isFavorite
                    },
                    carouselItems = focusTemplate.items,
                    intervalSeconds = focusTemplate.intervalSeconds
                )
            },
            errorMessage = error
        )
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5_000),
        initialValue = HistoryUiState()
    )

    fun updateQuery(value: String) {
        query.value = value
    }

    fun recordUsedText(text: String) {
        runSaving { repository.recordUsedText(text) }
    }

    fun recordUsedCarousel(items: List<String>, intervalSeconds: Int) {
        runSaving { repository.recordUsedCarousel(items, intervalSeconds) }
    }

    fun favoriteEntry(entry: HistoryEntryEntity) {
        runSaving { repository.setFavoriteById(entry.id, true) }
    }

    fun unfavoriteEntry(entry: HistoryEntryEntity) {
        runSaving { repository.setFavoriteById(entry.id, false) }
    }

    /**
     * The new value is the negation of the displayed isFavorite, so it depends on the item being
     * current, and the stored entry is tagged with the OFFICIAL_TEMPLATE source.
     */
    fun toggleTemplateFavorite(template: TemplateUiItem) {
        runSaving {
            if (template.isCarousel) {
                repository.setCarouselFavorite(
                    rawItems = template.carouselItems,
                    intervalSeconds = template.intervalSeconds,
                    favorite = !template.isFavorite,
                    source = HistorySource.OFFICIAL_TEMPLATE
                )
            } else {
                repository.setFavoriteByText(
                    rawText = template.text,
                    favorite = !template.isFavorite,
                    source = HistorySource.OFFICIAL_TEMPLATE
                )
            }
        }
    }

    fun usePayload(entry: HistoryEntryEntity): HistoryUsePayload {
        return HistoryRules.toUsePayload(entry.toSnapshot())
    }

    /**
     * Templates are turned into payloads directly from the UI item, while entries go through
     * HistoryRules.
     */
    fun usePayload(template: TemplateUiItem): HistoryUsePayload {
        return if (template.isCarousel) {
            HistoryUsePayload.Carousel(
                items = template.carouselItems,
                intervalSeconds = template.intervalSeconds
            )
        } else {
            HistoryUsePayload.Single(template.text)
        }
    }

    fun deleteEntry(entry: HistoryEntryEntity) {
        runSaving { repository.deleteEntry(entry.id) }
    }

    fun clearRecent() {
        runSaving { repository.clearRecentEntries() }
    }

    /**
     * This also clears a read failure set by the catch above, although the entry list stays empty.
     */
    fun clearError() {
        errorMessage.value = null
    }

    /**
     * Each call starts its own coroutine and returns at once; a success shows up only through
     * observeEntries, and a failure only as a fixed error message.
     */
    private fun runSaving(block: suspend () -> Unit) {
        viewModelScope.launch {
            runCatching { block() }
                .onFailure { errorMessage.value = "数据保存失败" }
        }
    }

    private fun HistoryEntryEntity.toSnapshot() = HistorySnapshot(
        id = id,
        text = text,
        isFavorite = isFavorite,
        createdAt = createdAt,
        lastUsedAt = lastUsedAt,
        useCount = useCount,
        source = source,
        contentType = contentType,
        carouselItems = carouselItems(),
        intervalSeconds = intervalSeconds ?: 0,
        dedupeKey = dedupeKey
    )

    companion object {
        // Plain text templates, filtered by the query on every emission next to the
        // OfficialFocusTemplates search results.
        val OFFICIAL_TEMPLATES = listOf(
            "把最重要的话留在眼前",
            "今天只完成最重要的一件事",
            "不要被短暂的情绪打断长期目标",
            "完成以后再休息",
            "保持专注",
            "少刷手机",
            "先完成论文",
            "今天也要去训练"
        )
    }
}
