/*
 * Weight choices; resolveFontWeight maps them to 300, 400, 500 and 700.
 */
package com.example.transparentreminder.settings

enum class DefaultWeight {
    LIGHT,
    REGULAR,
    MEDIUM,
    BOLD
}
