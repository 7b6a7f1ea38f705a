package com.example.transparentreminder.carousel

/**
 * Enumerates three possible decisions: START, NO_OP and CONFIRM_UPDATE.
 */
enum class StartDecision {
    START,
    NO_OP,
    CONFIRM_UPDATE
}
