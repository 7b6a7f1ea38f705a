/*
 * Pure functions over snapshot lists: callers pass the current list in and get a new one back.
 * recordUsedText merges a use into recent history. filter narrows favorites, recent entries and
 * templates by keyword. toUsePayload turns a snapshot into either single text or a carousel.
 */
package com.example.transparentreminder.history

import com.example.transparentreminder.carousel.CarouselRules
import com.example.transparentreminder.data.local.HistoryContentType

object HistoryRules {

    const val MAX_RECENT_COUNT: Int = 50

    /**
     * Trims surrounding whitespace and turns blank input into null, so "  hi " gives "hi" and "
     * " gives null.
     */
    fun normalizeText(raw: String): String? {
        val cleaned = raw.trim()
        return cleaned.ifEmpty { null }
    }

    /**
     * Prefixes the trimmed text so single keys cannot collide with carousel keys, and returns null
     * for blank text.
     */
    fun singleDedupeKey(rawText: String): String? {
        val normalized = normalizeText(rawText) ?: return null
        return "single:$normalized"
    }

    fun carouselDedupeKey(items: List<String>, intervalSeconds: Int): String {
        val fingerprint = CarouselRules.fingerprint(items, intervalSeconds)
        return "carousel:$fingerprint"
    }

    /**
     * Matches on exact trimmed text. New text is prepended with useCount 1, and known text gets
     * its count and lastUsedAt bumped. The list is sorted by newest use, then newest creation, and
     * capped at MAX_RECENT_COUNT, so a 51st distinct text drops the least recently used entry.
     */
    fun recordUsedText(
        existing: List<HistorySnapshot>,
        rawText: String,
        now: Long = System.currentTimeMillis()
    ): List<HistorySnapshot> {
        // Blank input leaves the list unchanged.
        val cleaned = normalizeText(rawText) ?: return existing
        val existingEntry = existing.firstOrNull { it.text == cleaned }
        val updated = if (existingEntry == null) {
            listOf(
                HistorySnapshot(
                    text = cleaned,
                    createdAt = now,
                    lastUsedAt = now,
                    useCount = 1,
                    dedupeKey = singleDedupeKey(cleaned) ?: ""
                )
            ) + existing
        } else {
            existing.map {
                if (it.id == existingEntry.id && it.text == existingEntry.text) {
                    it.copy(
                        lastUsedAt = now,
                        useCount = it.useCount + 1
                    )
                } else {
                    it
                }
            }
        }
        // Drops any entry whose count is zero or less before sorting.
        return updated
            .filter { it.useCount > 0 }
            .sortedWith(
                compareByDescending<HistorySnapshot> { it.lastUsedAt }
                    .thenByDescending { it.createdAt }
            )
            .take(MAX_RECENT_COUNT)
    }

    fun filter(
        query: String,
        favorites: List<HistorySnapshot>,
        recent: List<HistorySnapshot>,
        templates: List<String>
    ): HistoryFilterResult {
        val keyword = query.trim()
        // A blank or whitespace-only query returns all three lists unfiltered.
        if (keyword.isEmpty()) {
            return HistoryFilterResult(favorites, recent, templates)
        }
        return HistoryFilterResult(
            favorites = favorites.filter { matchesKeyword(it, keyword) },
            recent = recent.filter { matchesKeyword(it, keyword) },
            templates = templates.filter { templateMatches(it, keyword) }
        )
    }

    /**
     * Only CAROUSEL snapshots with at least MIN_ITEMS items become a carousel, with the interval
     * clamped to the allowed range. All other snapshots, short carousels included, use their text.
     */
    fun toUsePayload(snapshot: HistorySnapshot): HistoryUsePayload {
        return if (
            snapshot.contentType == HistoryContentType.CAROUSEL &&
            snapshot.carouselItems.size >= CarouselRules.MIN_ITEMS
        ) {
            HistoryUsePayload.Carousel(
                items = snapshot.carouselItems,
                intervalSeconds = snapshot.intervalSeconds.coerceIn(CarouselRules.MIN_INTERVAL_SECONDS, CarouselRules.MAX_INTERVAL_SECONDS)
            )
        } else {
            HistoryUsePayload.Single(snapshot.text)
        }
    }

    /**
     * Case-insensitive substring match on the text or on any carousel item.
     */
    private fun matchesKeyword(snapshot: HistorySnapshot, keyword: String): Boolean {
        return snapshot.text.contains(keyword, ignoreCase = true) ||
            snapshot.carouselItems.any { it.contains(keyword, ignoreCase = true) }
    }

    private fun templateMatches(template: String, keyword: String): Boolean {
        return template.contains(keyword, ignoreCase = true)
    }

    fun textForUse(text: String): String = text
}
