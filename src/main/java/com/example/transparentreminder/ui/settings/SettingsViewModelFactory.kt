/*
 * Creates SettingsViewModel with the two repositories this factory was built with, for
 * ViewModelProvider; any unrelated requested class is rejected.
 */
package com.example.transparentreminder.ui.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.example.transparentreminder.data.repository.HistoryRepository
import com.example.transparentreminder.data.repository.SettingsRepository

class SettingsViewModelFactory(
    private val settingsRepository: SettingsRepository,
    private val historyRepository: HistoryRepository,
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom accepts SettingsViewModel or a supertype such as ViewModel, which makes
        // the unchecked cast to T hold; any other class throws IllegalArgumentException.
        if (!modelClass.isAssignableFrom(SettingsViewModel::class.java)) {
            throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
        }
        return SettingsViewModel(
            settingsRepository = settingsRepository,
            historyRepository = historyRepository,
        ) as T
    }
}
