package annotations.folders

import app.model.AnnotationFolder as Folder
import app.model.PlacedAnnotation

/**
 * Filtered annotations and folders, whether a filter is active and the
 * number of annotations before filtering.
 */
data class AnnotationsState(
		val isFilterActive: Boolean = false,
		val filteredItems: List<PlacedAnnotation>? = null,
		val filteredFolders: List<Folder>? = null,
		val totalItemsCount: Int = 0
)
