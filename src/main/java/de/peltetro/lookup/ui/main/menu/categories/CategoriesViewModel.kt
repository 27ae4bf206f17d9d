package de.peltetro.lookup.ui.main.menu.categories

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import api.ApiError
import app.lookup.domain.EntryRepository
import app.model.Category2
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import result.Result
import ui.categories.CategoriesState
import javax.inject.Inject

/**
 * The reader's personal categories: rename and delete them, and, when opened for one publication
 * (`document_id`), file that publication under them or take it out.
 */
@HiltViewModel
class CategoriesViewModel @Inject constructor(
    private val categoriesRepository: EntryRepository,
    savedStateHandle: SavedStateHandle,
) : ViewModel() {

    /** The publication whose categories are checked, or null in the menu. */
    val documentId: Long? = savedStateHandle.get<Long>("document_id")

    private val error = MutableStateFlow<ApiError?>(null)

    val state: StateFlow<CategoriesState?> = combine(
        categoriesRepository.observeEntries(),
        documentId?.let { categoriesRepository.observeIdsForItem(it) } ?: flowOf(null),
        error,
    ) { categories, documentCategoriesIds, error ->
        CategoriesState(categories, error, documentCategoriesIds)
    }.stateIn(viewModelScope, SharingStarted.Eagerly, null)

    fun renameCategory(category: Category2, name: String) {
        viewModelScope.launch {
            val result = categoriesRepository.updateName(category, name)
            if (result is Result.Failure) error.value = result.error
        }
    }

    fun deleteCategory(category: Category2) {
        viewModelScope.launch { categoriesRepository.deleteEntry(category) }
    }

    /**
     * Files the publication under [category] or takes it out; its other personal categories stay.
     */
    fun setCategoryChecked(category: Category2, checked: Boolean) {
        val documentId = documentId ?: return
        val state = state.value ?: return
        val personalIds = state.categories.map { it.id.value }
        val others = state.documentCategoriesIds.orEmpty().filter { it in personalIds && it != category.id.value }
        viewModelScope.launch {
            categoriesRepository.replaceIds(documentId, if (checked) others + category.id.value else others)
        }
    }

    fun consumeError() {
        error.value = null
    }
}
