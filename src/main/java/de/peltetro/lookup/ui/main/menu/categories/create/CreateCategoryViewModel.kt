/*
 * Holds the create-category form in Compose state, so the UI redraws when uiState is replaced.
 * createCategory skips the call if the title is blank or a save is running. Otherwise it marks
 * loading, calls the repository with the trimmed title, and records the outcome as an event. The
 * UI reacts to that event and calls dismissError to clear it.
 */
package de.peltetro.lookup.ui.main.menu.categories.create

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import api.ApiError
import app.lookup.domain.EntryRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.launch
import result.Result
import javax.inject.Inject

/**
 * What came of creating a category.
 */
sealed class CreateCategoryEvent {
    object Success : CreateCategoryEvent()
    data class Failure(val error: ApiError) : CreateCategoryEvent()
}

/**
 * The create-category form: its title, whether it is being saved, and the last event.
 */
data class CreateCategoryUiState(
    val title: String = "",
    val isLoading: Boolean = false,
    val event: CreateCategoryEvent? = null,
)

/**
 * Creates a personal category from the entered title; a blank title cannot be created.
 */
@HiltViewModel
class CreateCategoryViewModel @Inject constructor(
    private val categoriesRepository: EntryRepository,
) : ViewModel() {

    var uiState by mutableStateOf(CreateCategoryUiState())
        private set

    /**
     * For example, a title of "   " cannot be created.
     */
    val canCreate: Boolean get() = uiState.title.isNotBlank()

    fun onCategoryTitleInputChanged(title: String) {
        uiState = uiState.copy(title = title)
    }

    fun createCategory() {
        // Ignores taps while a save is running, so one form makes at most one call at a time.
        if (!canCreate || uiState.isLoading) return
        uiState = uiState.copy(isLoading = true)
        viewModelScope.launch {
            // Reads the title when the coroutine runs and trims it, so "  Cardio " is sent as
            // "Cardio".
            val event = when (val result = categoriesRepository.fetchByName(uiState.title.trim())) {
                is Result.Success -> CreateCategoryEvent.Success
                is Result.Failure -> CreateCategoryEvent.Failure(result.error)
            }
            // Copies the current state, so a title typed during the save is kept.
            uiState = uiState.copy(isLoading = false, event = event)
        }
    }

    fun dismissError() {
        // Clears any event, success as well as failure.
        uiState = uiState.copy(event = null)
    }
}
