/*
 * Holds the favorites, recent snapshots and templates left after a keyword filter.
 */
package com.example.transparentreminder.history

data class HistoryFilterResult(
    val favorites: List<HistorySnapshot>,
    val recent: List<HistorySnapshot>,
    val templates: List<String>
)
