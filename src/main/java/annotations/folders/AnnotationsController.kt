/*
 * Builds the filtered, sorted annotation list for the current item by combining the repository's
 * entries for that item, the filter selection and the folders, and recomputing the state whenever
 * any of them emits. The state flow is started eagerly in the view model's scope and holds the
 * default empty state until all three flows have emitted. Delete, export and share each launch a
 * coroutine in that same scope and go through the view model's repository. Export also writes its
 * outcome and the exporting flag back to the view model.
 */
package annotations.folders

import androidx.lifecycle.viewModelScope
import app.model.AnnotationType
import app.model.AnnotationWithAttachments
import app.model.Annotation2 as Attachment
import app.model.AnnotationFolder as Folder
import app.model.PlacedAnnotation
import de.peltetro.lookup.LookUpApplication
import de.peltetro.lookup.ui.util.DisplayNames
import de.peltetro.lookup.ui.util.containsAny
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import app.annotations.sharePlacedAnnotation
import annotations.AnnotationsViewModel
import viewmodel.ExportResult
import viewmodel.ExportState
import app.settings.AnnotationTypeFilter
import app.settings.AttachmentType
import app.settings.FilterSelection
import java.util.Locale
import result.Result

/**
 * Filters the annotations of the current item by the selected filters and
 * runs the delete, export and share actions of the annotations list.
 */
class AnnotationsController(val viewModel: AnnotationsViewModel) {

	private val annotations = viewModel.repository.observeEntriesByKey(viewModel.currentItem.id)
	private val filterFlow = viewModel.filters.selection

	/**
	 * combine waits for a first value from each of the three flows, then reruns computeState with
	 * the latest values whenever any one of them emits.
	 */
	val state: StateFlow<AnnotationsState> = combine(annotations, filterFlow, viewModel.folders) { items, selection, folders ->
		computeState(items, folders, selection)
	}
			.stateIn(viewModel.viewModelScope, SharingStarted.Eagerly, AnnotationsState())

	private fun computeState(
			annotations: List<AnnotationWithAttachments>,
			folders: List<Folder>,
			s: FilterSelection
	): AnnotationsState {
		// The three filters must all pass. Within each, an empty selection passes everything, and
		// a non-empty one passes an annotation that matches any selected value. For example,
		// selecting NOTES and PDF keeps annotations that have a note or a PDF attachment.
		val filteredItems = annotations.asSequence()
				.filter { if (s.folders.isEmpty()) true else it.placed.folderNames.containsAny(s.folders) }
				.filter {
					when {
						s.attachmentTypes.isEmpty() -> true
						else -> s.attachmentTypes.any { type ->
							when (type) {
								AttachmentType.NOTES -> it.attachments.any { a -> a is Attachment.Note }
								AttachmentType.PICTURES -> it.attachments.any { a -> a is Attachment.Image }
								AttachmentType.SOUNDS -> it.attachments.any { a -> a is Attachment.Audio }
								AttachmentType.WEBLINKS -> it.attachments.any { a -> a is Attachment.Weblink }
								AttachmentType.PDF -> it.attachments.any { a -> a is Attachment.Pdf }
								// ONLY_MARKS matches annotations with no attachments. Selected
								// together with NOTES, it keeps both bare marks and annotations
								// with notes.
								AttachmentType.ONLY_MARKS -> it.attachments.isEmpty()
								else -> false
							}
						}
					}
				}
				.filter {
					when {
						s.annotationTypes.isEmpty() -> true
						else -> s.annotationTypes.any { color ->
							when (color) {
								// Highlight colours are matched by subtype check, while Underline
								// and Strikethrough are matched by equality.
								AnnotationTypeFilter.YELLOW -> it.placed.type is AnnotationType.Highlight.Yellow
								AnnotationTypeFilter.PINK -> it.placed.type is AnnotationType.Highlight.Pink
								AnnotationTypeFilter.GREEN -> it.placed.type is AnnotationType.Highlight.Green
								AnnotationTypeFilter.BLUE -> it.placed.type is AnnotationType.Highlight.Blue
								AnnotationTypeFilter.UNDERLINE -> it.placed.type == AnnotationType.Underline
								AnnotationTypeFilter.STRIKETHROUGH -> it.placed.type == AnnotationType.Strikethrough
								else -> false
							}
						}
					}
				}
				.map { it.placed }
				.sortedWith(compareBy(
						{ it.place.startPage },
						{ it.place.startWordIndex },
						{ it.updateTimestamp }
				))
				.toList()

		// filteredItems is ordered by start page, then start word index, then update timestamp.
		// totalItemsCount counts the annotations before filtering. Folders are kept only when
		// their name is among the selected folders, or all are kept when none is selected.
		return AnnotationsState(
				isFilterActive = s.isFilterActive,
				filteredItems = filteredItems,
				filteredFolders = folders.filter { if (s.folders.isEmpty()) true else s.folders.contains(it.name) },
				totalItemsCount = annotations.size
		)
	}

	/**
	 * Deletes the given annotation on the IO dispatcher.
	 */
	fun deleteAnnotation(annotation: PlacedAnnotation) {
		viewModel.viewModelScope.launch(Dispatchers.IO) {
			viewModel.repository.deleteItem(annotation)
		}
	}

	/**
	 * Exports the annotations under the text of a ready export state,
	 * syncing first when the repository reports that this is needed.
	 */
	fun launchAnnotationsExport() {
		// Only a Ready export state starts an export; any other state returns without doing
		// anything.
		when (val exportState = viewModel.exportState.value) {
			is ExportState.Ready -> {
				// The trimmed text of the ready state is passed to moveItem as its path argument.
				val path = exportState.text.trim()

				viewModel.viewModelScope.launch {
					viewModel.isExporting.value = true
					// first() reads the ready value once. When it is true, syncAll must succeed
					// before the move, and a sync failure becomes the result without moving the
					// item.
					val preCondition = if (viewModel.repository.observeReady().first()) {
						viewModel.repository.syncAll()
					} else {
						Result.Success(Unit)
					}

					val result = when (preCondition)  {
						is Result.Success -> {
							// The author passed to moveItem is the display name upper-cased in the
							// default locale.
							val author = DisplayNames.of(LookUpApplication.instance()).displayName.uppercase(Locale.getDefault())
							viewModel.repository.moveItem(viewModel.currentItem.id, path, author)
						}
						is Result.Failure -> preCondition
					}

					when (result) {
						is Result.Success -> viewModel.exportResult.value = ExportResult.Success
						is Result.Failure -> viewModel.exportResult.value = ExportResult.Error(result.error)
					}

					// Refreshing and clearing isExporting happen after both the success and the
					// failure outcome.
					viewModel.refresh()
					viewModel.isExporting.value = false
				}
			}
			else -> Unit
		}
	}



	fun shareAnnotation(annotation: PlacedAnnotation) {
		viewModel.viewModelScope.launch {
			// Reads the current records named by the annotation's uuid once and shares them as the
			// file list together with its pages and text.
			val attachments = viewModel.repository.observeRecordsByName(annotation.uuid).first()
			viewModel.shareContext.sharePlacedAnnotation(
					title = viewModel.document.title,
					startPage = annotation.place.startPage,
					endPage = annotation.place.endPage,
					annotationText = annotation.place.text,
					fileList = attachments
			)
		}
	}
}
