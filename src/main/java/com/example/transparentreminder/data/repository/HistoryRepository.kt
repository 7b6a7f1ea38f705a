/*
 * Keeps a deduplicated history of used texts and carousels and lets any entry be starred as a
 * favorite. Each text or carousel is turned into a dedupe key and looked up. A first sighting
 * inserts a row, and a repeat updates that row instead. The use count and the favorite flag are
 * independent. A row with a count of zero exists only because it is a favorite, so un-favoriting
 * it deletes the row. After every recorded use, the recent list is trimmed, and favorites past the
 * limit keep their row but have their count reset to zero.
 */
package com.example.transparentreminder.data.repository

import com.example.transparentreminder.carousel.CarouselItem
import com.example.transparentreminder.carousel.CarouselRules
import com.example.transparentreminder.data.local.HistoryContentType
import com.example.transparentreminder.data.local.HistoryEntryDao
import com.example.transparentreminder.data.local.HistoryEntryEntity
import com.example.transparentreminder.data.local.HistorySource
import com.example.transparentreminder.history.HistoryRules
import kotlinx.coroutines.flow.Flow
import org.json.JSONArray

/**
 * Holds no state of its own; every read and write goes through the DAO.
 */
class HistoryRepository(private val historyEntryDao: HistoryEntryDao) {

    fun observeEntries(): Flow<List<HistoryEntryEntity>> = historyEntryDao.observeEntries()

    suspend fun recordUsedText(rawText: String) {
        // If normalization or key derivation yields null, nothing is stored and no trimming runs.
        val text = HistoryRules.normalizeText(rawText) ?: return
        val key = HistoryRules.singleDedupeKey(text) ?: return
        val now = System.currentTimeMillis()
        // A repeat of the same key updates the existing row rather than inserting. For example,
        // the first call stores useCount 1, and the second sets it to 2 and moves lastUsedAt while
        // createdAt stays.
        val existing = historyEntryDao.findByDedupeKey(key)
        if (existing == null) {
            historyEntryDao.insertEntry(
                HistoryEntryEntity(
                    text = text,
                    createdAt = now,
                    lastUsedAt = now,
                    useCount = 1,
                    source = HistorySource.USER_HISTORY,
                    dedupeKey = key,
                ),
            )
        } else {
            // The copy keeps the row's isFavorite and source. A favorited template with useCount 0
            // therefore becomes a used entry with count 1 and its original source.
            historyEntryDao.updateEntry(
                existing.copy(
                    lastUsedAt = now,
                    useCount = existing.useCount + 1,
                ),
            )
        }
        // Runs after every insert or update so the recent list stays bounded.
        trimRecentEntries()
    }

    suspend fun recordUsedCarousel(rawItems: List<String>, intervalSeconds: Int) {
        // An invalid carousel is silently ignored. The key below is built from the trimmed items,
        // not the raw ones.
        val items = validatedCarousel(rawItems, intervalSeconds) ?: return
        // The interval is part of the key, so the same items at 5 and 10 seconds become two
        // separate entries.
        val key = HistoryRules.carouselDedupeKey(items, intervalSeconds)
        val now = System.currentTimeMillis()
        val existing = historyEntryDao.findByDedupeKey(key)
        if (existing == null) {
            historyEntryDao.insertEntry(
                carouselEntity(items, intervalSeconds, key, now, false, 1, HistorySource.USER_HISTORY),
            )
        } else {
            historyEntryDao.updateEntry(
                existing.copy(
                    lastUsedAt = now,
                    useCount = existing.useCount + 1,
                ),
            )
        }
        trimRecentEntries()
    }

    suspend fun setFavoriteById(id: Long, favorite: Boolean) {
        val existing = historyEntryDao.findById(id) ?: return
        // A count of zero or less means the row was kept only as a favorite. Dropping the star
        // deletes it instead of leaving an unused, unstarred row.
        if (!favorite && existing.useCount <= 0) {
            historyEntryDao.deleteEntry(existing)
        } else {
            historyEntryDao.updateEntry(existing.copy(isFavorite = favorite))
        }
    }

    suspend fun setFavoriteByText(rawText: String, favorite: Boolean, source: String = HistorySource.OFFICIAL_TEMPLATE) {
        val text = HistoryRules.normalizeText(rawText) ?: return
        val key = HistoryRules.singleDedupeKey(text) ?: return
        val existing = historyEntryDao.findByDedupeKey(key)
        // For unknown text, favoriting inserts a row with useCount 0 under the caller's source.
        // Un-favoriting unknown text does nothing.
        if (existing == null) {
            if (favorite) {
                val now = System.currentTimeMillis()
                historyEntryDao.insertEntry(
                    HistoryEntryEntity(
                        text = text,
                        isFavorite = true,
                        createdAt = now,
                        lastUsedAt = now,
                        useCount = 0,
                        source = source,
                        dedupeKey = key,
                    ),
                )
            }
            return
        }

        if (!favorite && existing.useCount <= 0) {
            historyEntryDao.deleteEntry(existing)
        } else {
            historyEntryDao.updateEntry(existing.copy(isFavorite = favorite))
        }
    }

    suspend fun setCarouselFavorite(
        rawItems: List<String>,
        intervalSeconds: Int,
        favorite: Boolean,
        source: String = HistorySource.OFFICIAL_TEMPLATE,
    ) {
        val items = validatedCarousel(rawItems, intervalSeconds) ?: return
        val key = HistoryRules.carouselDedupeKey(items, intervalSeconds)
        val existing = historyEntryDao.findByDedupeKey(key)
        // The case of no existing row with favorite false matches no branch, so it is a no-op.
        when {
            existing == null && favorite -> {
                historyEntryDao.insertEntry(
                    carouselEntity(items, intervalSeconds, key, System.currentTimeMillis(), true, 0, source),
                )
            }

            existing != null && !favorite && existing.useCount <= 0 -> {
                historyEntryDao.deleteEntry(existing)
            }

            existing != null -> {
                historyEntryDao.updateEntry(existing.copy(isFavorite = favorite))
            }
        }
    }

    suspend fun deleteEntry(id: Long) {
        val existing = historyEntryDao.findById(id) ?: return
        historyEntryDao.deleteEntry(existing)
    }

    suspend fun clearRecentEntries() {
        // Applies the same split as trimming, but to every recent entry. Favorites survive with
        // their count zeroed, and all other entries are deleted.
        historyEntryDao.getRecentEntries().forEach { entry ->
            if (entry.isFavorite) {
                historyEntryDao.updateEntry(entry.copy(useCount = 0))
            } else {
                historyEntryDao.deleteEntry(entry)
            }
        }
    }

    suspend fun getAllEntries(): List<HistoryEntryEntity> = historyEntryDao.getAllEntries()

    suspend fun clearAllEntries() {
        historyEntryDao.deleteAllEntries()
    }

    private fun validatedCarousel(rawItems: List<String>, intervalSeconds: Int): List<String>? {
        // Each item is wrapped with its index as an id only for validation. The method returns the
        // trimmed strings.
        val items = rawItems.map { it.trim() }
        val validation = CarouselRules.validate(
            items.mapIndexed { index, text -> CarouselItem(index.toString(), text) },
            intervalSeconds,
        )
        return if (validation.isValid) items else null
    }

    /**
     * The entry's text holds only the first item, and the full list is stored as a JSON array
     * string. For example, items a and b give text "a" and itemsJson ["a","b"].
     */
    private fun carouselEntity(
        items: List<String>,
        intervalSeconds: Int,
        key: String,
        now: Long,
        favorite: Boolean,
        useCount: Int,
        source: String,
    ): HistoryEntryEntity = HistoryEntryEntity(
        text = items.first(),
        isFavorite = favorite,
        createdAt = now,
        lastUsedAt = now,
        useCount = useCount,
        source = source,
        contentType = HistoryContentType.CAROUSEL,
        itemsJson = JSONArray(items).toString(),
        intervalSeconds = intervalSeconds,
        dedupeKey = key,
    )

    /**
     * Keeps the first MAX_RECENT_COUNT rows in the order the DAO returns them and processes every
     * row after that. With three rows over the limit, exactly those three are handled.
     */
    private suspend fun trimRecentEntries() {
        // Everything past the 50 most recent entries is dropped; favorites only lose their use count.
        historyEntryDao.getRecentEntries()
            .drop(HistoryRules.MAX_RECENT_COUNT)
            .forEach { entry ->
                if (entry.isFavorite) {
                    historyEntryDao.updateEntry(entry.copy(useCount = 0))
                } else {
                    historyEntryDao.deleteEntry(entry)
                }
            }
    }
}
