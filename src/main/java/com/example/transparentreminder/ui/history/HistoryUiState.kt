/*
 * Snapshot of the history screen; its only derived value flags a search that found nothing.
 */
package com.example.transparentreminder.ui.history

import com.example.transparentreminder.data.local.HistoryEntryEntity

data class HistoryUiState(
    val isLoading: Boolean = true,
    val query: String = "",
    val favorites: List<HistoryEntryEntity> = emptyList(),
    val recent: List<HistoryEntryEntity> = emptyList(),
    val templates: List<TemplateUiItem> = emptyList(),
    val errorMessage: String? = null
) {
    /**
     * True only when the query has non-whitespace text and all three lists are empty, so a query
     * of spaces never counts as a failed search.
     */
    val searchNoResult: Boolean
        get() = query.trim().isNotEmpty() &&
            favorites.isEmpty() &&
            recent.isEmpty() &&
            templates.isEmpty()
}
