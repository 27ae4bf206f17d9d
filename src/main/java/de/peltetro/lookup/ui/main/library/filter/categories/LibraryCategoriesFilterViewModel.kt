package de.peltetro.lookup.ui.main.library.filter.categories

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.lookup.domain.DataSyncService
import app.lookup.domain.EntryRepository
import app.model.Category2
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import javax.inject.Inject

/**
 * The categories of the library filter: the publisher's and the reader's own, and which of them
 * are selected.
 */
data class LibraryCategoriesFilterState(
    val publisherCategories: List<Category2>,
    val personalCategories: List<Category2>,
    val selectedIds: List<Long>,
)

/**
 * The category filter of the library, kept in the stored library state.
 */
@HiltViewModel
class LibraryCategoriesFilterViewModel @Inject constructor(
    private val userPreferencesRepository: DataSyncService,
    private val categoriesRepository: EntryRepository,
) : ViewModel() {

    private val writes = Mutex()

    /**
     * The categories split into publisher (known to the server) and personal (only local) ones,
     * with the selection.
     */
    fun state(): Flow<LibraryCategoriesFilterState> =
        combine(categoriesRepository.observeAll(), userPreferencesRepository.observeStatus()) { categories, prefs ->
            val all = categories.orEmpty()
            LibraryCategoriesFilterState(
                publisherCategories = all.filter { !it.isOnlyLocal },
                personalCategories = all.filter { it.isOnlyLocal },
                selectedIds = prefs.libraryState.categories,
            )
        }

    /**
     * The write finishes even when the screen closes right after the choice; one change at a
     * time reads and writes the stored state, so quick choices do not undo each other.
     */
    fun setSelectedIds(vararg ids: Long) {
        viewModelScope.launch(NonCancellable) {
            writes.withLock {
                val libraryState = userPreferencesRepository.observeStatus().first().libraryState
                userPreferencesRepository.syncLinks(libraryState.copy(categories = ids.toList()))
            }
        }
    }

    fun clearSelection() = setSelectedIds()
}
