/*
 * Reads the category id from the route. It exposes the category and the publications filed under
 * it as state flows, plus the repository's covers-loading flag. Both category flows start eagerly
 * when the view model is created.
 */
package de.peltetro.lookup.ui.main.menu.categories.publications

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.library.LibraryItem
import app.library.flattenDocuments
import app.lookup.domain.EntryRepository
import app.lookup.domain.PageDataRepository
import app.model.Category2
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import javax.inject.Inject

/**
 * The publications filed under one category (`id`), as library items, with the category itself.
 */
@HiltViewModel
class CategoryPublicationsViewModel @Inject constructor(
    categoriesRepository: EntryRepository,
    documentFilesRepository: PageDataRepository,
    savedStateHandle: SavedStateHandle,
) : ViewModel() {

    /**
     * Throws IllegalStateException when the view model is created if the route carries no id.
     */
    private val categoryId: Long = checkNotNull(savedStateHandle.get<Long>("id"))

    /**
     * Null before the first emission, and whenever the repository emits null.
     */
    val category: StateFlow<Category2?> = categoriesRepository.observeById(categoryId)
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /**
     * A null list from the repository is treated as empty; flattenDocuments turns the documents
     * into library items.
     */
    val items: StateFlow<List<LibraryItem>> = categoriesRepository.observeByItem(categoryId)
        .map { flattenDocuments(it.orEmpty()) }
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /** True while covers are being fetched. */
    val coversLoading: StateFlow<Boolean> = documentFilesRepository.observeLoading()
}
