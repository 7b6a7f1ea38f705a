/*
 * Keeps the carousel draft (display mode, items and interval) in a private SharedPreferences file
 * and mirrors it in a StateFlow for observers. The draft is loaded once when the repository is
 * built. Every save trims and clamps the value, writes it, then publishes the same trimmed value,
 * so the flow and storage agree. update feeds a transform of the current value through save.
 */
package com.example.transparentreminder.data.repository

import android.content.Context

import com.example.transparentreminder.carousel.CarouselDraft
import com.example.transparentreminder.carousel.CarouselItem
import com.example.transparentreminder.carousel.CarouselRules
import com.example.transparentreminder.carousel.CarouselTextCodec
import com.example.transparentreminder.carousel.FocusDisplayMode

import java.util.UUID

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class CarouselDraftRepository(context: Context) {
    private val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    /**
     * read() runs during construction, so prefs must be declared above this line; moving it below
     * would make read() touch an unassigned property.
     */
    private val mutableDraft = MutableStateFlow(read())
    val draft: StateFlow<CarouselDraft> = mutableDraft.asStateFlow()

    fun current(): CarouselDraft = mutableDraft.value

    fun save(value: CarouselDraft) {
        // Items past CarouselRules.MAX_ITEMS are dropped and the interval is clamped to 0..999, so
        // an interval of 1500 is saved as 999 and -5 as 0.
        val sanitized = value.copy(
            items = value.items.take(CarouselRules.MAX_ITEMS),
            intervalSeconds = value.intervalSeconds.coerceIn(0, 999)
        )
        // Ids and texts go into two separate encoded lists that read() pairs back up by index;
        // apply() writes asynchronously, so the flow is updated without waiting for disk.
        prefs.edit()
            .putString(KEY_MODE, sanitized.mode.name)
            .putString(KEY_ITEM_IDS, CarouselTextCodec.encode(sanitized.items.map { it.id }))
            .putString(KEY_ITEM_TEXTS, CarouselTextCodec.encode(sanitized.items.map { it.text }))
            .putInt(KEY_INTERVAL_SECONDS, sanitized.intervalSeconds)
            .apply()
        mutableDraft.value = sanitized
    }

    /**
     * Transforms the current draft and saves the result, so edits made this way pass through the
     * same trimming and clamping as a direct save.
     */
    fun update(transform: (CarouselDraft) -> CarouselDraft) {
        save(transform(current()))
    }

    private fun read(): CarouselDraft {
        // valueOf throws for an unknown or empty name, and runCatching turns that into SINGLE.
        val mode = runCatching {
            FocusDisplayMode.valueOf(prefs.getString(KEY_MODE, FocusDisplayMode.SINGLE.name).orEmpty())
        }.getOrDefault(FocusDisplayMode.SINGLE)
        val ids = CarouselTextCodec.decode(prefs.getString(KEY_ITEM_IDS, null))
        val texts = CarouselTextCodec.decode(prefs.getString(KEY_ITEM_TEXTS, null))
        // Items without a stored id get a fresh random one.
        val items = texts.take(CarouselRules.MAX_ITEMS).mapIndexed { index, text ->
            CarouselItem(id = ids.getOrNull(index).orEmpty().ifBlank { UUID.randomUUID().toString() }, text = text)
        }
        // The interval is clamped on load as well, so a stored value outside 0..999 never reaches
        // the flow.
        return CarouselDraft(
            mode = mode,
            items = items,
            intervalSeconds = prefs.getInt(KEY_INTERVAL_SECONDS, CarouselRules.DEFAULT_INTERVAL_SECONDS).coerceIn(0, 999)
        )
    }

    companion object {
        private const val PREFS_NAME = "carousel_draft"
        private const val KEY_MODE = "display_mode"
        private const val KEY_ITEM_IDS = "item_ids"
        private const val KEY_ITEM_TEXTS = "item_texts"
        private const val KEY_INTERVAL_SECONDS = "interval_seconds"
    }
}
