/*
 * App theme choice; the defaults use SYSTEM.
 */
package com.example.transparentreminder.settings

enum class ThemeMode {
    SYSTEM,
    LIGHT,
    DARK
}
