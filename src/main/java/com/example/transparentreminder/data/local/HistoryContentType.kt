package com.example.transparentreminder.data.local

/**
 * String tags stored in the history contentType column; SINGLE is the default.
 */
object HistoryContentType {
    const val SINGLE = "SINGLE"
    const val CAROUSEL = "CAROUSEL"
}
