/*
 * Vertical placement choice; resolveYOffset maps TOP, MIDDLE, BOTTOM to 0, 50, 100.
 */
package com.example.transparentreminder.settings

enum class DefaultPosition {
    TOP,
    MIDDLE,
    BOTTOM
}
