/*
 * Creates a HistoryViewModel for a ViewModelProvider around the given repository, and rejects any
 * other requested class with an IllegalArgumentException.
 */
package com.example.transparentreminder.ui.history

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.example.transparentreminder.data.repository.HistoryRepository

class HistoryViewModelFactory(
    private val repository: HistoryRepository
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Passes when the requested class is HistoryViewModel or a supertype of it, so the
        // unchecked cast to T below holds.
        if (modelClass.isAssignableFrom(HistoryViewModel::class.java)) {
            return HistoryViewModel(repository) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
    }
}
