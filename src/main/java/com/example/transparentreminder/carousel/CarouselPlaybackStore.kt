/*
 * Persists one carousel playback snapshot in private SharedPreferences and mirrors it in a
 * StateFlow so observers see each saved change. start validates and builds a fresh run, freeze and
 * resume stop and restart the countdown clock, and advance steps to the next item with a full
 * interval; all four go through save, which clamps values, writes every key and then publishes. At
 * construction the flow starts from whatever readSnapshot can recover from disk. Generation rises
 * by one on start and advance, so a new run or new item can be told apart from a pause and resume
 * of the same one.
 */
package com.example.transparentreminder.carousel

import android.content.Context
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class CarouselPlaybackStore(context: Context) {
    private val preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    /**
     * Property initializers run top to bottom, so preferences must stay declared above this line
     * or readSnapshot would see it uninitialized.
     */
    private val mutableState = MutableStateFlow<CarouselPlaybackSnapshot?>(readSnapshot())

    val state: StateFlow<CarouselPlaybackSnapshot?> = mutableState.asStateFlow()

    fun current(): CarouselPlaybackSnapshot? = mutableState.value

    fun start(
        items: List<String>,
        intervalSeconds: Int,
        nowElapsedRealtime: Long
    ): CarouselPlaybackSnapshot {
        // Trimming before validation makes whitespace-only entries fail the blank check.
        val cleanItems = items.map { it.trim() }
        // List positions serve as ids only because validate takes CarouselItem values; validate
        // never reads the id.
        val validation = CarouselRules.validate(
            cleanItems.mapIndexed { index, text -> CarouselItem(index.toString(), text) },
            intervalSeconds
        )
        // Invalid input throws IllegalArgumentException before anything is saved, and the
        // validation message is not passed on.
        require(validation.isValid)

        // The Long literal keeps the product in Long, e.g. 10 seconds becomes 10_000 ms.
        val intervalMillis = intervalSeconds * 1_000L
        return CarouselPlaybackSnapshot(
            items = cleanItems,
            intervalMillis = intervalMillis,
            currentIndex = 0,
            remainingMillis = intervalMillis,
            startedAtElapsedRealtime = nowElapsedRealtime,
            fingerprint = CarouselRules.fingerprint(cleanItems, intervalSeconds),
            generation = (current()?.generation ?: 0L) + 1L
        ).also(::save)
    }

    fun save(snapshot: CarouselPlaybackSnapshot) {
        // For an empty list lastIndex is -1, and coerceAtLeast(0) keeps the range 0..0 so coerceIn
        // does not throw on an empty range.
        val safeIndex = snapshot.currentIndex.coerceIn(0, snapshot.items.lastIndex.coerceAtLeast(0))
        val safeSnapshot = snapshot.copy(
            items = snapshot.items.take(CarouselRules.MAX_ITEMS),
            currentIndex = safeIndex,
            remainingMillis = snapshot.remainingMillis.coerceAtLeast(0L)
        )
        // apply writes to disk asynchronously; the flow below is updated without waiting for the
        // write.
        preferences.edit()
            .putString(KEY_ITEMS, CarouselTextCodec.encode(safeSnapshot.items))
            .putLong(KEY_INTERVAL_MILLIS, safeSnapshot.intervalMillis)
            .putInt(KEY_CURRENT_INDEX, safeSnapshot.currentIndex)
            .putLong(KEY_REMAINING_MILLIS, safeSnapshot.remainingMillis)
            .putLong(KEY_STARTED_AT, safeSnapshot.startedAtElapsedRealtime)
            .putString(KEY_FINGERPRINT, safeSnapshot.fingerprint)
            .putLong(KEY_GENERATION, safeSnapshot.generation)
            .apply()
        mutableState.value = safeSnapshot
    }

    fun freeze(nowElapsedRealtime: Long): CarouselPlaybackSnapshot? {
        val snapshot = current() ?: return null
        // Remaining time is recomputed from how long the clock ran since startedAtElapsedRealtime,
        // then the start time is zeroed while paused.
        val frozen = snapshot.copy(
            remainingMillis = CarouselPlaybackRules.remainingAfterElapsed(
                snapshot.remainingMillis,
                snapshot.startedAtElapsedRealtime,
                nowElapsedRealtime
            ),
            startedAtElapsedRealtime = 0L
        )
        save(frozen)
        return frozen
    }

    fun resume(nowElapsedRealtime: Long): CarouselPlaybackSnapshot? {
        val snapshot = current() ?: return null
        // Only the clock restarts; index, remaining time and generation are kept, so the countdown
        // continues from what freeze recorded.
        val resumed = snapshot.copy(startedAtElapsedRealtime = nowElapsedRealtime)
        save(resumed)
        return resumed
    }

    fun advance(nowElapsedRealtime: Long): CarouselPlaybackSnapshot? {
        val snapshot = current() ?: return null
        // With fewer than two items nothing is saved and null is returned.
        if (snapshot.items.size < CarouselRules.MIN_ITEMS) return null
        // The index wraps, e.g. index 2 of 3 items becomes 0, and the countdown restarts from the
        // full interval.
        return snapshot.copy(
            currentIndex = CarouselRules.nextIndex(snapshot.currentIndex, snapshot.items.size),
            remainingMillis = snapshot.intervalMillis,
            startedAtElapsedRealtime = nowElapsedRealtime,
            generation = snapshot.generation + 1L
        ).also(::save)
    }

    fun clear() {
        // Clears every key in this preferences file, so the next readSnapshot finds no items and
        // returns null.
        preferences.edit().clear().apply()
        mutableState.value = null
    }

    private fun readSnapshot(): CarouselPlaybackSnapshot? {
        // decode yields an empty list for missing or malformed data, which the size check then
        // rejects.
        val items = CarouselTextCodec.decode(preferences.getString(KEY_ITEMS, null))
        if (items.size !in CarouselRules.MIN_ITEMS..CarouselRules.MAX_ITEMS || items.any { it.isBlank() }) {
            return null
        }
        val intervalMillis = preferences.getLong(KEY_INTERVAL_MILLIS, 0L)
        // The stored interval must lie in 3_000..600_000 ms; anything else, including the
        // missing-key default 0, discards the snapshot.
        if (intervalMillis !in (CarouselRules.MIN_INTERVAL_SECONDS * 1_000L)..(CarouselRules.MAX_INTERVAL_SECONDS * 1_000L)) {
            return null
        }
        return CarouselPlaybackSnapshot(
            items = items,
            intervalMillis = intervalMillis,
            currentIndex = preferences.getInt(KEY_CURRENT_INDEX, 0).coerceIn(0, items.lastIndex),
            remainingMillis = preferences.getLong(KEY_REMAINING_MILLIS, intervalMillis)
                .coerceIn(0L, intervalMillis),
            startedAtElapsedRealtime = preferences.getLong(KEY_STARTED_AT, 0L),
            fingerprint = preferences.getString(KEY_FINGERPRINT, null)
                ?: CarouselRules.fingerprint(items, (intervalMillis / 1_000L).toInt()),
            generation = preferences.getLong(KEY_GENERATION, 0L)
        )
    }

    companion object {
        private const val PREFS_NAME = "carousel_playback"
        private const val KEY_ITEMS = "items"
        private const val KEY_INTERVAL_MILLIS = "interval_millis"
        private const val KEY_CURRENT_INDEX = "current_index"
        private const val KEY_REMAINING_MILLIS = "remaining_millis"
        private const val KEY_STARTED_AT = "started_at_elapsed_realtime"
        private const val KEY_FINGERPRINT = "fingerprint"
        private const val KEY_GENERATION = "generation"
    }
}
