package annotation.widget

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavController
import de.peltetro.lookup.Screen
import app.model.PlacedAnnotation
import reader.findPageIndex
import annotations.AnnotationsViewModel

/**
 * Displays a list item of an annotation. Forwards the user's actions on the item, such as a swipe or a
 * button click, to the view model.
 */
@Composable
fun AnnotationListItem(
    modifier: Modifier = Modifier,
    navController: NavController,
    viewModel: AnnotationsViewModel,
    annotation: PlacedAnnotation,
    annotationRevealedId: String?,
    uuid: String? = null,
    onRevealedAnnotationChanged: (String?) -> Unit
) {
    // The attachments route takes the document, the version and the annotation's uuid.
    AnnotationItem(
        modifier = modifier,
        annotation = annotation,
        annotationRevealedId = annotationRevealedId,
        uuid = uuid,
        // on click the attachment icon, attachments view is shown for the
        // selected annotation
        onAttachmentsClick = {
            navController.navigate(
                Screen.attachmentsRoute(
                    viewModel.document.id,
                    viewModel.currentItem.id,
                    annotation.uuid
                )
            )
        },
        onFoldersClick = {
            // on click the folder icon, folder picker is shown to add selected
            // annotation to folder
            viewModel.folderPicker.selectAnnotation(annotation)
        },
        onShareClick = {
            // on click the share icon to share the annotation
            viewModel.annotationActions.shareAnnotation(annotation)
        },
        onDeleteClick = {
            // on click the delete icon to perform deleting annotation
            viewModel.annotationActions.deleteAnnotation(annotation)
        },
        onClick = {
            // on click to annotation to jump to the highlight in page mode
            var offCurrentPage = -1

            // first, we need to measure the relative page to position
            if (viewModel.pdfViewState != null) {
                // The index stays -1 when pdfViewState is null, and any negative result counts as
                // not found, so the click then does nothing. Once a page is found, the value is
                // handed to the reader below this screen before popBackStack.
                offCurrentPage = findPageIndex(
                    annotation.place.startPage,
                    viewModel.pdfViewState.pages
                )
            }

            // if the page was found, it is handed to the saved state and the view
            // is popped from the stack
            if (offCurrentPage >= 0) {
                // jump to the page
                viewModel.jumpToPage(offCurrentPage)
                // pass the page to the saved state
                navController.previousBackStackEntry?.savedStateHandle?.set(
                    "currentPage",
                    offCurrentPage
                )
                // unstack from backstack
                navController.popBackStack()
            }
        },
        onRevealed = { isRevealed ->
            // the list item reports whether it is revealed or not
            if (isRevealed) {
                onRevealedAnnotationChanged(uuid)
            } else {
                // when the item is no longer revealed, the revealed id must be
                // cleared
                if (annotationRevealedId == uuid) {
                    // The revealed id is cleared only when it belongs to this item, so closing one
                    // item never resets another item's reveal.
                    onRevealedAnnotationChanged(null)
                }
            }
        }
    )
}
