package com.example.transparentreminder.carousel

/**
 * Two display modes, SINGLE and CAROUSEL; declaration order fixes their ordinals.
 */
enum class FocusDisplayMode {
    SINGLE,
    CAROUSEL
}
