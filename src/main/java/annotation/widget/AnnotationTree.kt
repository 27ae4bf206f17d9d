/*
 * Renders annotation folders as a lazy, collapsible tree in which each folder row can be ticked to
 * show its annotations directly beneath it. TreeAppearance groups annotations by folder on every
 * recomposition and keeps the set of ticked folders in local state. FolderContent draws one folder
 * row and sends each of its gestures and menu actions to the view model's folderActions.
 * AnnotationRow looks up one annotation by folder and index in the same grouping map, so both row
 * kinds read the same snapshot.
 */
package annotation.widget

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Divider
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.dp
import de.peltetro.physician.R
import app.model.AnnotationFolder as Annotation3
import app.model.PlacedAnnotation
import annotations.AnnotationsViewModel
import si.CommonUiState
import annotations.folders.AnnotationsState
import annotations.folders.FoldersState
import ui.list.listItemBackground
import ui.list.listItemPadding
import androidx.navigation.NavController

@Composable
fun TreeAppearance(
    navController: NavController,
    viewModel: AnnotationsViewModel,
    commonState: CommonUiState,
    annotationsState: AnnotationsState,
    foldersState: FoldersState,
    revealedAnnotationId: String? = null,
    onRevealedAnnotationChanged: (String?) -> Unit
) {
    // Ticked folders, kept only in this composition through remember. Being in this list is what
    // decides whether a folder's annotation rows are emitted, not foldersState.isFolderExpanded.
    val selectedFolders = remember { mutableStateOf<List<Annotation3>>(emptyList()) }

    // Annotations belonging to each folder, in folder order
    val annotationsByFolder = buildMap<Annotation3, List<PlacedAnnotation>> {
        // The map is keyed from foldersState.folders. An annotation whose folderIds holds several
        // ids lands in each of those folders' lists, and a null filteredItems gives every folder
        // an empty list.
        foldersState.folders.forEach {
            val folderAnnotations = annotationsState.filteredItems
                ?.filter { annotation -> it.id in annotation.folderIds }
                ?: emptyList()
            put(it, folderAnnotations)
        }
    }

    LazyColumn(
        modifier = Modifier.fillMaxSize()
    ) {
        // Rows come from filteredFolders, not from the map's folder list, and a null
        // filteredFolders leaves the column empty.
        annotationsState.filteredFolders?.forEach { folder ->
            val isExpanded = folder
                .let { selectedFolders.value.contains(it) }
            // A stable per-folder key lets animateItemPlacement follow the row when folders move
            // or rows above it appear.
            item(
                key = folder.id,
                contentType = "folder"
            ) {
                FolderContent(folder, foldersState, annotationsByFolder, commonState, viewModel, selectedFolders)
            }

            if (isExpanded) {
                val folderAnnotations = annotationsByFolder[folder]
                // When the folder has no map entry the count falls back to 0. The key lambda's !!
                // and AnnotationRow's lookup then never run for it. Keys join folder id and uuid,
                // so folder "f1" and uuid "a9" give "f1, a9". This keeps an annotation shown under
                // two ticked folders unique within the LazyColumn.
                items(
                    folderAnnotations?.size ?: 0,
                    key = { i ->
                        "${folder.id}, ${annotationsByFolder[folder]!![i].uuid}"
                    },
                    contentType = { "annotation" }
                ) { i: Int ->
                    AnnotationRow(
                        annotationsByFolder,
                        folder,
                        i,
                        navController,
                        viewModel,
                        revealedAnnotationId,
                        onRevealedAnnotationChanged
                    )
                }
            }
        }
    }
}

@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun LazyItemScope.FolderContent(
    folder: Annotation3,
    foldersState: FoldersState,
    allAnnotationsByFolder: Map<Annotation3, List<PlacedAnnotation>>,
    commonState: CommonUiState,
    viewModel: AnnotationsViewModel,
    selectedFolders: MutableState<List<Annotation3>>
) {
    Column(modifier = Modifier.animateItemPlacement()) {
        // The checkbox mirrors membership in selectedFolders, the same test that decides whether
        // this folder's annotations are listed.
        val isChecked = (selectedFolders.value.contains(folder))
        renderListItem(
            folder = folder,
            isFolderExpanded = foldersState.isFolderExpanded(folder),
            annotationCount = allAnnotationsByFolder[folder]?.size ?: 0,
            isChecked = isChecked,
            onCheckedChange = { checked ->
                selectedFolders.value = selectedFolders.value
                    .let {
                        // Assigning a new list makes the MutableState register a change, which
                        // recomposes both this checkbox and the annotation rows in TreeAppearance.
                        it.toMutableList().also { new ->
                            if (checked) {
                                // add appends the folder without checking whether it is already
                                // present.
                                new.add(folder)
                            } else {
                                // remove drops only the first entry equal to folder.
                                new.remove(folder)
                            }
                        }
                    }
            },
            onLongClick = {
                viewModel
                    .folderActions
                    .longClickFolder(folder)
            },
            onDoubleClick = {
                viewModel
                    .folderActions
                    .doubleClickFolder(folder)
            },
            shouldShowExpandContentButton = commonState.folderSettings.canExpandContent(folder),
            onCancelInteractionModeClick = viewModel::cancelInteractionMode,
            onExpandContentClick = {
                viewModel
                    .folderActions
                    .expandFolderContent(folder)
            },
            onEditClick = {
                viewModel
                    .folderActions
                    .editFolder(folder)
            },
            onRenameClick = {
                viewModel
                    .folderActions
                    .renameFolder(folder)
            },
            onSelectAllAnnotationsClick = {
                viewModel
                    .folderActions
                    .selectAllAnnotations(folder)
            },
            onSelectAllAnnotationsEndClick = {
                viewModel
                    .folderActions
                    .selectAllAnnotationsToEnd(folder)
            },
            onExportClick = {
                viewModel
                    .folderActions
                    .exportFolder(folder)
            }
        )
        // A half-transparent primary-colour divider closes each folder row, before any of its
        // annotation rows.
        Divider(color = MaterialTheme.colors.primary.copy(alpha = 0.5f))
    }
}

@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun LazyItemScope.AnnotationRow(
    allAnnotationsByFolder: Map<Annotation3, List<PlacedAnnotation>>,
    folder: Annotation3,
    index: Int,
    navController: NavController,
    viewModel: AnnotationsViewModel,
    revealedAnnotationId: String?,
    onRevealedAnnotationChanged: (String?) -> Unit
) {
    // The !! holds because rows are only emitted for a folder whose map entry has a size above 0,
    // and index ranges from 0 until that size.
    val folderAnnotations = (allAnnotationsByFolder[folder]!!)
    val annotation = (folderAnnotations.get(index))
    Column(modifier = Modifier.animateItemPlacement()) {
        // uuid gets the same "folderId, annotationUuid" string as the lazy key, so the item is
        // told apart per folder even when one annotation is shared.
        AnnotationListItem(
            modifier = Modifier.listItemPadding(top = 2.dp).listItemBackground(),
            navController = navController,
            viewModel = viewModel,
            annotation = annotation,
            uuid = "${folder.id}, ${annotation.uuid}",
            annotationRevealedId = revealedAnnotationId,
            onRevealedAnnotationChanged = onRevealedAnnotationChanged
        )
        // Vertical gap after each annotation row, taken from the space_x1 dimension resource.
        Spacer(modifier = Modifier.height(dimensionResource(R.dimen.space_x1)))
    }
}
