package com.example.transparentreminder.ui.settings

/**
 * The kinds of information dialog that the about rows can open.
 */
internal enum class InfoDialog {
    OPEN_SOURCE,
    PRIVACY
}
