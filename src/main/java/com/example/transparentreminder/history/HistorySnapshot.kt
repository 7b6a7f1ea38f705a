package com.example.transparentreminder.history

data class HistorySnapshot @JvmOverloads constructor(
    val id: Long = 0L,
    val text: String,
    val isFavorite: Boolean = false,
    val createdAt: Long = 0L,
    val lastUsedAt: Long = 0L,
    val useCount: Int = 0,
    val source: String = "USER_HISTORY",
    val contentType: String = "SINGLE",
    val carouselItems: List<String> = emptyList(),
    val intervalSeconds: Int = 0,
    val dedupeKey: String = ""
)
