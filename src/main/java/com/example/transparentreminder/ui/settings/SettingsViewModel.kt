/*
 * Exposes the app settings for a settings screen as one StateFlow and writes changes back through
 * the settings repository. uiState combines the repository's settings flow with two local flows,
 * so a settings change, a clear, or a new message each produce a fresh SettingsUiState. Every
 * setter goes through the private update helper, which turns a failed save into a message instead
 * of throwing. clearAllData clears history, then resets settings, in viewModelScope; clearMessage
 * empties the pending message.
 */
package com.example.transparentreminder.ui.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.example.transparentreminder.data.repository.HistoryRepository
import com.example.transparentreminder.data.repository.SettingsRepository
import com.example.transparentreminder.settings.AppSettings
import com.example.transparentreminder.settings.DefaultFontMode
import com.example.transparentreminder.settings.DefaultPosition
import com.example.transparentreminder.settings.DefaultWeight
import com.example.transparentreminder.settings.ThemeMode

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class SettingsViewModel(
    private val settingsRepository: SettingsRepository,
    private val historyRepository: HistoryRepository,
) : ViewModel() {
    /**
     * Set true while clearAllData's work runs and set false again after either outcome.
     */
    private val isClearing = MutableStateFlow(false)
    /**
     * Null means no message is pending; a new result replaces any message that has not been
     * cleared.
     */
    private val message = MutableStateFlow<String?>(null)

    /**
     * WhileSubscribed(5_000) keeps the upstream collection alive for 5 seconds after the last
     * collector leaves. Until combine first emits, the state is a synchronous current() snapshot
     * with the other fields at their SettingsUiState defaults.
     */
    val uiState: StateFlow<SettingsUiState> = combine(
        settingsRepository.settings,
        isClearing,
        message,
    ) { settings, clearing, currentMessage ->
        SettingsUiState(
            settings = settings,
            isClearing = clearing,
            message = currentMessage,
        )
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5_000),
        initialValue = SettingsUiState(
            settings = settingsRepository.current(),
        ),
    )

    /**
     * Mode and font family id are written by the same transform, so one save stores both.
     */
    fun updateFontMode(mode: DefaultFontMode, currentFontFamilyId: String) {
        update { copy(defaultFontMode = mode, defaultFontFamilyId = currentFontFamilyId) }
    }

    fun updateFontSize(value: Int) = update { copy(defaultFontSizeSp = value) }
    fun updateWeight(value: DefaultWeight) = update { copy(defaultWeight = value) }
    fun updateAlpha(value: Int) = update { copy(defaultAlphaPercent = value) }
    fun updateSpeed(value: Int) = update { copy(defaultSpeedLevel = value) }
    fun updatePosition(value: DefaultPosition) = update { copy(defaultPosition = value) }
    fun updateTheme(value: ThemeMode) = update { copy(themeMode = value) }
    fun updateBootStart(value: Boolean) = update { copy(bootStartEnabled = value) }
    fun updateNotificationControls(value: Boolean) = update { copy(notificationControlsEnabled = value) }
    fun updateAutoRestore(value: Boolean) = update { copy(autoRestoreEnabled = value) }
    fun updateAnimation(value: Boolean) = update { copy(animationEnabled = value) }
    fun setOverlayWasRunning(value: Boolean) = update { copy(overlayWasRunning = value) }

    fun clearAllData() {
        viewModelScope.launch {
            isClearing.value = true
            // Both calls share one runCatching, so reset runs only if clearing history succeeded;
            // a failure in either sets the failure message.
            runCatching {
                historyRepository.clearAllEntries()
                settingsRepository.reset()
            }
                .onSuccess { message.value = "全部数据已清除" }
                .onFailure { message.value = "数据清除失败，请稍后重试" }
            isClearing.value = false
        }
    }

    fun clearMessage() {
        message.value = null
    }

    /**
     * Any exception from the repository update is caught here, so the public setters never throw
     * to their callers.
     */
    private fun update(transform: AppSettings.() -> AppSettings) {
        runCatching { settingsRepository.update(transform) }
            .onFailure { message.value = "设置保存失败，请稍后重试" }
    }
}
