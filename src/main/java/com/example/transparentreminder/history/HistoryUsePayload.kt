/*
 * Models what using a history entry yields: one text, or several items with an interval in
 * seconds.
 */
package com.example.transparentreminder.history

sealed class HistoryUsePayload {
    data class Single(val text: String) : HistoryUsePayload()
    data class Carousel(
        val items: List<String>,
        val intervalSeconds: Int
    ) : HistoryUsePayload()
}
