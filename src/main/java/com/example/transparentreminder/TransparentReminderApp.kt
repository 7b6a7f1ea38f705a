/*
 * Holds the app-wide repositories and stores, and builds each lazily on first access so the same
 * instance is reused afterwards. The database is opened only when the reminder or history
 * repository first asks for a DAO. The overlay runtime store starts from the saved
 * overlayWasRunning flag. Each state its callback receives is written back through the settings
 * repository, so the boot receiver can later read whether the overlay was running.
 */
package com.example.transparentreminder

import android.app.Application
import android.content.res.Configuration

import com.example.transparentreminder.carousel.CarouselPlaybackStore
import com.example.transparentreminder.data.local.ReminderDatabase
import com.example.transparentreminder.data.repository.CarouselDraftRepository
import com.example.transparentreminder.data.repository.HistoryRepository
import com.example.transparentreminder.data.repository.ReminderRepository
import com.example.transparentreminder.data.repository.SettingsRepository
import com.example.transparentreminder.overlay.OverlayColorRules
import com.example.transparentreminder.overlay.OverlayRuntimeState
import com.example.transparentreminder.overlay.OverlayRuntimeStore

class TransparentReminderApp : Application() {
    private val database by lazy { ReminderDatabase.getDatabase(this) }
    val reminderRepository by lazy { ReminderRepository(database.reminderDao()) }
    val historyRepository by lazy { HistoryRepository(database.historyEntryDao()) }
    val settingsRepository by lazy { SettingsRepository(this) }
    val carouselDraftRepository by lazy { CarouselDraftRepository(this) }
    val carouselPlaybackStore by lazy { CarouselPlaybackStore(this) }
    val overlayRuntimeStore by lazy {
        OverlayRuntimeStore(
            this,
            settingsRepository.current().overlayWasRunning
        ) { state ->
            settingsRepository.update { current ->
                current.copy(overlayWasRunning = state != OverlayRuntimeState.STOPPED)
            }
        }
    }

    /**
     * Combines the saved theme mode with the system night-mode bit to pick the overlay text
     * colour. For example, a night configuration passes darkSystem = true to the colour rules.
     */
    fun automaticOverlayTextColor(): Int {
        val darkSystem = (resources.configuration.uiMode and
            Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
        return OverlayColorRules.automaticTextColor(
            settingsRepository.current().themeMode,
            darkSystem
        )
    }
}
