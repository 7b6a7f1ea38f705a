package com.example.transparentreminder.data.local

/**
 * String tags for the history source column; USER_HISTORY is the entity default.
 */
object HistorySource {
    const val OFFICIAL_TEMPLATE = "OFFICIAL_TEMPLATE"
    const val USER_HISTORY = "USER_HISTORY"
}
