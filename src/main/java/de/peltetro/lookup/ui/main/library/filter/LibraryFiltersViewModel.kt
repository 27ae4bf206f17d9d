package de.peltetro.lookup.ui.main.library.filter

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.dto.DocumentFormat
import app.lookup.domain.DataSyncService
import app.settings.LibraryFilter
import app.settings.LibraryState
import app.settings.SortOrder
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import javax.inject.Inject

/**
 * The library's filters and sort order, kept in the stored library state; the categories have a
 * screen of their own and are left as they are.
 */
@HiltViewModel
class LibraryFiltersViewModel @Inject constructor(
    private val userPreferencesRepository: DataSyncService,
) : ViewModel() {

    private val writes = Mutex()

    val state: Flow<LibraryState> = userPreferencesRepository.observeStatus().map { it.libraryState }

    fun setFilter(filter: LibraryFilter) = update { it.copy(filter = filter) }

    /** Selects the format, or takes it out of the selection when it is selected. */
    fun toggleFormat(format: DocumentFormat) = update {
        it.copy(formats = if (format in it.formats) it.formats - format else it.formats + format)
    }

    fun setSortOrder(sortOrder: SortOrder) = update { it.copy(sortOrder = sortOrder) }

    /** Shows everything again in the default order. */
    fun clearFilters() = update { it.copy(filter = LibraryFilter.ALL, formats = emptyList(), sortOrder = SortOrder.DEFAULT) }

    /**
     * The write finishes even when the screen closes right after the choice; one change at a
     * time reads and writes the stored state, so quick choices do not undo each other.
     */
    private fun update(change: (LibraryState) -> LibraryState) {
        viewModelScope.launch(NonCancellable) {
            writes.withLock {
                val libraryState = userPreferencesRepository.observeStatus().first().libraryState
                userPreferencesRepository.syncLinks(change(libraryState))
            }
        }
    }
}
