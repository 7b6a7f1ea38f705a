package com.example.transparentreminder.history

/**
 * A named list of items; intervalSeconds is 10 unless given.
 */
data class FocusTemplate(
    val name: String,
    val items: List<String>,
    val intervalSeconds: Int = 10
)
