/*
 * Builds the reminder view model from the two repositories given to the factory, so that the view
 * model provider can create a view model that needs constructor arguments.
 */
package com.example.transparentreminder.ui.reminder

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.example.transparentreminder.data.repository.CarouselDraftRepository
import com.example.transparentreminder.data.repository.ReminderRepository

class ReminderViewModelFactory(
    private val repository: ReminderRepository,
    private val carouselDraftRepository: CarouselDraftRepository
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also matches a request for a supertype of ReminderViewModel, such as
        // ViewModel itself; any other class ends in IllegalArgumentException.
        if (modelClass.isAssignableFrom(ReminderViewModel::class.java)) {
            return ReminderViewModel(repository, carouselDraftRepository) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
    }
}
