/*
 * Builds the annotation filter screen state by combining the repository's folders, sorted by
 * folderComparator, with the stored filter selection. Every change is written back to the
 * preference service as a complete FilterSelection. The toggle methods read the current stateFlow
 * value, change one dimension and persist the result. The UI then updates only after the stored
 * selection is emitted again through combine.
 */
package de.peltetro.lookup.ui.reader.content.tabs.annotations.filter

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import app.lookup.domain.DataSyncService
import app.lookup.domain.ItemRepository
import app.settings.AnnotationTypeFilter
import app.settings.AttachmentType
import app.settings.FilterSelection
import app.model.AnnotationFolder
import app.annotations.folderComparator
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import state.AnnotationFilterState

import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class AnnotationFiltersViewModel @Inject constructor(
  annotationsRepository: ItemRepository,
  userPreferencesRepository: DataSyncService,
) : ViewModel() {
  /**
   * Folders come sorted by folderComparator, so filteredAnnotations keeps that order too.
   */
  private val annotations = annotationsRepository.observeCategories().map { it.sortedWith(folderComparator()) }
  private val userPreferences = userPreferencesRepository
  private val filterState = userPreferences.observeItems()

  // Keeps only the folders contained in the stored filter selection.
  val stateFlow = combine(annotations, filterState) { annotations, selection ->
    AnnotationFilterState(
      unfilteredAnnotations = annotations,
      filteredAnnotations = annotations.filter { it.name in selection.folders },
      attachmentTypes = selection.attachmentTypes,
      annotationTypes = selection.annotationTypes,
    )
  }
    .stateIn(viewModelScope, SharingStarted.Eagerly, null)

  /**
   * Replaces the stored selection with a default-constructed FilterSelection; stateFlow follows
   * once the preference flow emits it.
   */
  fun resetFilters() {
    viewModelScope.launch {
      userPreferences.applyChange(
        FilterSelection(),
      )
    }
  }

  fun toggleAnnotationTypeFilter(filter: AnnotationTypeFilter, toggle: Boolean) {
    // stateFlow stays null until both combined flows have emitted, and a toggle made before then
    // is dropped.
    stateFlow.value?.let {
      // Folder names are taken from filteredAnnotations, so a stored name that matches no current
      // folder is lost on any toggle: stored [A, X] with folders [A, B] is written back as [A].
      val folders = it.filteredAnnotations.map(AnnotationFolder::name)
      val attachmentTypes = it.attachmentTypes
      // Only the annotation types change; folders and attachment types are copied from the current
      // state.
      val annotationTypes = if (toggle) {
        it.annotationTypes + filter
      } else {
        it.annotationTypes - filter
      }

      // The write runs in viewModelScope and is cancelled if the ViewModel is cleared first.
      viewModelScope.launch {
        userPreferences.applyChange(
          FilterSelection(
            folders = folders,
            attachmentTypes = attachmentTypes,
            annotationTypes = annotationTypes,
          ),
        )
      }
    }
  }

  fun toggleAttachmentTypeFilter(filter: AttachmentType, toggle: Boolean) {
    stateFlow.value?.let {
      val folders = it.filteredAnnotations.map(AnnotationFolder::name)
      // Mirrors the annotation-type toggle, but changes only the attachment types.
      val attachmentTypes = if (toggle) {
        it.attachmentTypes + filter
      } else {
        it.attachmentTypes - filter
      }
      val annotationTypes = it.annotationTypes

      viewModelScope.launch {
        userPreferences.applyChange(
          FilterSelection(
            folders = folders,
            attachmentTypes = attachmentTypes,
            annotationTypes = annotationTypes,
          ),
        )
      }
    }
  }

  fun toggleFolderFilter(folder: AnnotationFolder, toggle: Boolean) {
    stateFlow.value?.let {
      // An added folder goes to the end of the stored list, but the displayed filteredAnnotations
      // keeps folderComparator order because it is filtered from the sorted list.
      val annotations = if (toggle)
        it.filteredAnnotations + folder
      else
        it.filteredAnnotations - folder
      // Folders are stored by name and matched back by name in stateFlow.
      val folders = annotations.map(AnnotationFolder::name)
      val attachmentTypes = it.attachmentTypes
      val annotationTypes = it.annotationTypes

      viewModelScope.launch {
        userPreferences.applyChange(
          FilterSelection(
            folders = folders,
            attachmentTypes = attachmentTypes,
            annotationTypes = annotationTypes,
          ),
        )
      }
    }
  }
}
