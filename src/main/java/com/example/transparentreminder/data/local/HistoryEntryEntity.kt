/*
 * Room row for one history entry, either a single text or a carousel whose items are held as a
 * JSON string array in itemsJson. dedupeKey has a unique index, so no two rows can share a key.
 */
package com.example.transparentreminder.data.local

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import org.json.JSONArray

@Entity(
    tableName = "history_entries",
    indices = [Index(value = ["dedupeKey"], unique = true)]
)
data class HistoryEntryEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val text: String,
    val isFavorite: Boolean = false,
    val createdAt: Long = System.currentTimeMillis(),
    val lastUsedAt: Long = System.currentTimeMillis(),
    val useCount: Int = 0,
    val source: String = HistorySource.USER_HISTORY,
    val contentType: String = HistoryContentType.SINGLE,
    val itemsJson: String? = null,
    val intervalSeconds: Int? = null,
    val dedupeKey: String = ""
) {
    // Reads itemsJson as a JSON array of strings; malformed JSON yields an empty list.
    fun carouselItems(): List<String> {
        // Only CAROUSEL rows with non-blank JSON are parsed; every other row returns an empty
        // list.
        if (contentType != HistoryContentType.CAROUSEL || itemsJson.isNullOrBlank()) {
            return emptyList()
        }

        return runCatching {
            val jsonArray = JSONArray(itemsJson)
            // For example, itemsJson ["Drink","Stretch"] yields listOf("Drink", "Stretch").
            List(jsonArray.length()) { index -> jsonArray.getString(index) }
        }.getOrDefault(emptyList())
    }
}
