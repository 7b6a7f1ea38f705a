/*
 * Backs a reminder screen with three pieces of state: saved reminders from a repository, a
 * single-reminder text editor, and a carousel draft of items and an interval. Each action writes
 * either to a private editor flow or to the draft repository, and uiState merges the reminder
 * stream, both private flows and the draft into one ReminderUiState. Carousel edits go through
 * CarouselRules, and most of them clear the last action message. Reminder writes are launched on
 * viewModelScope, so they finish after the call returns.
 */
package com.example.transparentreminder.ui.reminder

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.transparentreminder.carousel.CarouselDraft
import com.example.transparentreminder.carousel.CarouselItem
import com.example.transparentreminder.carousel.CarouselRules
import com.example.transparentreminder.carousel.FocusDisplayMode
import com.example.transparentreminder.data.local.ReminderEntity
import com.example.transparentreminder.data.repository.CarouselDraftRepository
import com.example.transparentreminder.data.repository.ReminderRepository
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ReminderViewModel(
    private val repository: ReminderRepository,
    private val carouselDraftRepository: CarouselDraftRepository,
) : ViewModel() {
    /**
     * Open flag and draft text for the single-reminder editor, held only in this view model.
     */
    private val editorState = MutableStateFlow(EditorState())
    /**
     * Holds only the message from the last carousel action, such as a refused delete or a failed
     * start check.
     */
    private val carouselEditorState = MutableStateFlow(CarouselEditorState())

    /**
     * Validation reruns on every emission from any of the four sources, so the message always
     * matches the current draft. The shared stream stays active for five seconds after the last
     * collector leaves, and collectors see a default ReminderUiState until the first combined
     * value arrives.
     */
    val uiState: StateFlow<ReminderUiState> =
        combine(
            repository.observeReminders(),
            editorState,
            carouselDraftRepository.draft,
            carouselEditorState,
        ) { reminders, editor, carousel, carouselEditor ->
            val validation = CarouselRules.validate(carousel.items, carousel.intervalSeconds)
            ReminderUiState(
                reminders = reminders,
                isEditorOpen = editor.isOpen,
                editingReminder = editor.editingReminder,
                draftText = editor.draftText,
                displayMode = carousel.mode,
                carouselItems = carousel.items,
                carouselIntervalSeconds = carousel.intervalSeconds,
                carouselValidationMessage = validation.message,
                carouselActionMessage = carouselEditor.actionMessage,
            )
        }.stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5_000),
            initialValue = ReminderUiState(),
        )

    fun setDisplayMode(mode: FocusDisplayMode) {
        // With one stored item, switching to CAROUSEL replaces it with two seeded items. With
        // three items, they are kept as they are.
        val current = carouselDraftRepository.current()
        // Carousel mode needs at least two items, so seed a fresh pair when switching with fewer.
        val nextItems = if (mode == FocusDisplayMode.CAROUSEL && current.items.size < CarouselRules.MIN_ITEMS) {
            CarouselRules.initialItems(
                firstId = UUID.randomUUID().toString(),
                secondId = UUID.randomUUID().toString(),
            )
        } else {
            current.items
        }
        carouselDraftRepository.save(current.copy(mode = mode, items = nextItems))
        carouselEditorState.update { it.copy(actionMessage = null) }
    }

    fun updateCarouselItem(id: String, text: String) {
        // Only the item with a matching id gets the new text; an unknown id leaves the list
        // unchanged but still clears the message.
        carouselDraftRepository.update { draft ->
            draft.copy(
                items = draft.items.map { item ->
                    if (item.id == id) {
                        item.copy(text = text)
                    } else {
                        item
                    }
                },
            )
        }
        carouselEditorState.update { it.copy(actionMessage = null) }
    }

    fun addCarouselItem() {
        // The new item starts empty with a fresh id, and the list returned by CarouselRules.add
        // replaces the draft's items.
        carouselDraftRepository.update { draft ->
            draft.copy(
                items = CarouselRules.add(
                    draft.items,
                    CarouselItem(id = UUID.randomUUID().toString(), text = ""),
                ),
            )
        }
        carouselEditorState.update { it.copy(actionMessage = null) }
    }

    fun copyCarouselItem(index: Int) {
        // Gives the duplicate its own id so that updateCarouselItem can tell it apart from its
        // source.
        val copyId = UUID.randomUUID().toString()
        carouselDraftRepository.update { draft ->
            draft.copy(items = CarouselRules.copy(draft.items, index, copyId))
        }
        carouselEditorState.update { it.copy(actionMessage = null) }
    }

    fun deleteCarouselItem(index: Int) {
        // Uses a snapshot and save instead of update so that result.isChanged can be checked
        // first. When nothing changed, nothing is saved and the message asks the user to keep two
        // items or switch to single mode.
        val current = carouselDraftRepository.current()
        val result = CarouselRules.delete(current.items, index)
        if (!result.isChanged) {
            carouselEditorState.update { it.copy(actionMessage = "轮播模式至少保留两条；如只需一条，请切换到单条模式") }
            return
        }
        carouselDraftRepository.save(current.copy(items = result.items))
        carouselEditorState.update { it.copy(actionMessage = null) }
    }

    /**
     * Unlike the other carousel edits, this one leaves the current action message in place.
     */
    fun moveCarouselItem(from: Int, to: Int) {
        carouselDraftRepository.update { draft ->
            draft.copy(items = CarouselRules.move(draft.items, from, to))
        }
    }

    /**
     * The interval is stored as given; it is checked only by CarouselRules.validate in uiState and
     * carouselForStart.
     */
    fun setCarouselInterval(seconds: Int) {
        carouselDraftRepository.update { draft ->
            draft.copy(intervalSeconds = seconds)
        }
        carouselEditorState.update { it.copy(actionMessage = null) }
    }

    /**
     * Returns the draft when validation passes and null otherwise. In both cases it publishes the
     * validation message.
     */
    fun carouselForStart(): CarouselDraft? {
        val draft = carouselDraftRepository.current()
        val validation = CarouselRules.validate(draft.items, draft.intervalSeconds)
        carouselEditorState.update { it.copy(actionMessage = validation.message) }
        return draft.takeIf { validation.isValid }
    }

    fun applyCarouselDraft(items: List<String>, intervalSeconds: Int) {
        // Replaces the whole draft in carousel mode, gives every text a new id and keeps only the
        // first MAX_ITEMS texts.
        carouselDraftRepository.save(
            CarouselDraft(
                mode = FocusDisplayMode.CAROUSEL,
                items = items.take(CarouselRules.MAX_ITEMS).map { text ->
                    CarouselItem(id = UUID.randomUUID().toString(), text = text)
                },
                intervalSeconds = intervalSeconds,
            ),
        )
        carouselEditorState.value = CarouselEditorState()
    }

    fun openNewReminderEditor() {
        editorState.value = EditorState(
            isOpen = true,
            editingReminder = null,
            draftText = "",
        )
    }

    /**
     * editingReminder is what later makes saveReminder update this reminder instead of adding a
     * new one.
     */
    fun openEditReminderEditor(reminder: ReminderEntity) {
        editorState.value = EditorState(
            isOpen = true,
            editingReminder = reminder,
            draftText = reminder.text,
        )
    }

    fun updateDraftText(text: String) {
        editorState.update { state ->
            state.copy(draftText = text)
        }
    }

    fun closeEditor() {
        editorState.value = EditorState()
    }

    /**
     * The editor is read before launch, so typing after this call does not change what is saved.
     * For example, "  buy milk " is saved as "buy milk", while whitespace-only text closes the
     * editor without saving. The editor closes only after the repository call returns.
     */
    fun saveReminder() {
        val editor = editorState.value
        val text = editor.draftText.trim()
        if (text.isEmpty()) {
            closeEditor()
            return
        }

        viewModelScope.launch {
            val current = editor.editingReminder
            if (current == null) {
                repository.addReminder(text)
            } else {
                repository.updateReminder(current, text)
            }
            closeEditor()
        }
    }

    /**
     * Does not touch editorState. A null currentReminder adds a new reminder, otherwise that
     * reminder is updated, and blank text is ignored.
     */
    fun savePrimaryReminder(
        text: String,
        currentReminder: ReminderEntity?,
    ) {
        val trimmedText = text.trim()
        if (trimmedText.isEmpty()) {
            return
        }

        viewModelScope.launch {
            if (currentReminder == null) {
                repository.addReminder(trimmedText)
            } else {
                repository.updateReminder(currentReminder, trimmedText)
            }
        }
    }

    /**
     * Always adds a new reminder and skips blank text.
     */
    fun saveHistoryReminder(text: String) {
        val trimmedText = text.trim()
        if (trimmedText.isEmpty()) {
            return
        }

        viewModelScope.launch {
            repository.addReminder(trimmedText)
        }
    }

    fun deleteReminder(reminder: ReminderEntity) {
        viewModelScope.launch {
            repository.deleteReminder(reminder)
        }
    }

    /**
     * The all-default value is the closed state that closeEditor restores.
     */
    private data class EditorState(
        val isOpen: Boolean = false,
        val editingReminder: ReminderEntity? = null,
        val draftText: String = "",
    )

    private data class CarouselEditorState(
        val actionMessage: String? = null,
    )
}
