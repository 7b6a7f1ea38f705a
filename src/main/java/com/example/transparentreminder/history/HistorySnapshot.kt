/*
 * Holds one history entry as an immutable value; the defaults describe an entry with zeroed id,
 * times and count, no carousel items and an empty dedupe key.
 */
package com.example.transparentreminder.history

import com.example.transparentreminder.data.local.HistoryContentType
import com.example.transparentreminder.data.local.HistorySource

data class HistorySnapshot @JvmOverloads constructor(
    val id: Long = 0L,
    val text: String,
    val isFavorite: Boolean = false,
    val createdAt: Long = 0L,
    val lastUsedAt: Long = 0L,
    val useCount: Int = 0,
    val source: String = HistorySource.USER_HISTORY,
    val contentType: String = HistoryContentType.SINGLE,
    val carouselItems: List<String> = emptyList(),
    val intervalSeconds: Int = 0,
    val dedupeKey: String = ""
)
