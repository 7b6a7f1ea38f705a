package com.example.transparentreminder.ui.settings

/**
 * File-private enum, so only declarations in this file can name these dialog kinds.
 */
private enum class InfoDialog {
    OPEN_SOURCE,
    PRIVACY
}
