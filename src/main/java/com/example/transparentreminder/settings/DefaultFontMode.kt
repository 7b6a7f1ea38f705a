/*
 * Font source choice; SYSTEM makes resolveFontFamilyId ignore the stored family id.
 */
package com.example.transparentreminder.settings

enum class DefaultFontMode {
    SYSTEM,
    CURRENT
}
