/*
 * Pure list and timing rules for the carousel editor and player: validation limits, bounded list
 * edits that hand back the input unchanged when refused, wrap-around index stepping, and a content
 * fingerprint that decides whether a start request changes anything. The edit functions build new
 * lists rather than mutating the one passed in.
 */
package com.example.transparentreminder.carousel

import java.security.MessageDigest

object CarouselRules {
    const val MIN_ITEMS = 2
    const val MAX_ITEMS = 20
    const val MIN_INTERVAL_SECONDS = 3
    const val MAX_INTERVAL_SECONDS = 600
    const val DEFAULT_INTERVAL_SECONDS = 10

    @JvmStatic
    fun validate(
        items: List<CarouselItem>,
        intervalSeconds: Int
    ): CarouselValidation {
        // Checks run in the order count, blank text, interval, and only the first failure's
        // message is returned.
        if (items.size < MIN_ITEMS) {
            return CarouselValidation(false, "\u81f3\u5c11\u9700\u8981\u4e24\u6761\u8f6e\u64ad\u5185\u5bb9")
        }
        if (items.size > MAX_ITEMS) {
            return CarouselValidation(false, "\u6700\u591a\u53ea\u80fd\u6dfb\u52a0 20 \u6761\u8f6e\u64ad\u5185\u5bb9")
        }
        items.forEachIndexed { index, item ->
            if (item.text.isBlank()) {
                // The message embeds index + 1, so the first item is reported as 1.
                return CarouselValidation(false, "\u7b2c ${index + 1} \u6761\u5185\u5bb9\u4e0d\u80fd\u4e3a\u7a7a")
            }
        }
        if (intervalSeconds !in MIN_INTERVAL_SECONDS..MAX_INTERVAL_SECONDS) {
            return CarouselValidation(false, "\u8f6e\u64ad\u95f4\u9694\u5e94\u4e3a 3 \u81f3 600 \u79d2")
        }
        return CarouselValidation(true)
    }

    @JvmStatic
    fun add(items: List<CarouselItem>, item: CarouselItem): List<CarouselItem> {
        // At MAX_ITEMS the same list comes back with no signal that nothing was added.
        if (items.size >= MAX_ITEMS) return items
        return items + item
    }

    @JvmStatic
    fun copy(
        items: List<CarouselItem>,
        index: Int,
        newId: String
    ): List<CarouselItem> {
        if (items.size >= MAX_ITEMS || index !in items.indices) return items
        return items.toMutableList().apply {
            // The duplicate goes right after its source, e.g. copying index 1 of [a, b, c] gives
            // [a, b, b', c].
            add(index + 1, items[index].copy(id = newId))
        }
    }

    @JvmStatic
    fun delete(items: List<CarouselItem>, index: Int): CarouselListChange {
        // Deleting never leaves fewer than MIN_ITEMS; the boolean reports whether the list
        // actually changed.
        if (items.size <= MIN_ITEMS || index !in items.indices) {
            return CarouselListChange(items, false)
        }
        return CarouselListChange(items.filterIndexed { itemIndex, _ -> itemIndex != index }, true)
    }

    @JvmStatic
    fun move(items: List<CarouselItem>, from: Int, to: Int): List<CarouselItem> {
        if (from !in items.indices || to !in items.indices || from == to) return items
        return items.toMutableList().apply {
            // removeAt shifts later items before the insert, e.g. [a, b, c] with from 0 and to 2
            // gives [b, c, a].
            add(to, removeAt(from))
        }
    }

    @JvmStatic
    fun nextIndex(current: Int, size: Int): Int {
        if (size <= 0) return 0
        // floorMod keeps the result in 0 until size, e.g. current 4 with size 5 gives 0.
        return Math.floorMod(current + 1, size)
    }

    @JvmStatic
    fun initialItems(firstId: String, secondId: String): List<CarouselItem> =
        listOf(CarouselItem(firstId, ""), CarouselItem(secondId, ""))

    // SHA-256 over the trimmed items (unit-separated) followed by the interval (record-separated).
    @JvmStatic
    fun fingerprint(items: List<String>, intervalSeconds: Int): String {
        // Since each item is trimmed here, edits that only add surrounding whitespace keep the
        // same fingerprint, while any interval change alters it.
        val source = items.joinToString("\u001f") { it.trim() } + "\u001e$intervalSeconds"
        return MessageDigest.getInstance("SHA-256")
            .digest(source.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it) }
    }

    @JvmStatic
    fun startDecision(
        serviceRunning: Boolean,
        activeFingerprint: String,
        draftFingerprint: String
    ): StartDecision = when {
        // When the service is not running the fingerprints are ignored; otherwise matching ones
        // need no action and differing ones ask to confirm.
        !serviceRunning -> StartDecision.START
        activeFingerprint == draftFingerprint -> StartDecision.NO_OP
        else -> StartDecision.CONFIRM_UPDATE
    }

    @JvmStatic
    fun shouldCollapseEditor(
        overlayRunning: Boolean,
        userExpandedWhileRunning: Boolean
    ): Boolean = overlayRunning && !userExpandedWhileRunning
}
