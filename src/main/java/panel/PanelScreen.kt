/*
 * Renders the annotation filter screen from the view model's state flow. The top bar holds back
 * and "Clear all", and below it one lazy list holds three checkbox sections. Each checkbox shows
 * whether its value is in the current state's set and hands its new value to the matching toggle
 * method of the view model. The screen keeps no state of its own, so it redraws whenever the flow
 * emits. Two private extensions map each enum constant to its label resource.
 */
package panel

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import app.settings.AnnotationTypeFilter
import app.settings.AttachmentType
import components.ScreenScaffold
import components.TopBar
import components.TopBarTextButton
import de.peltetro.lookup.ui.main.library.filter.Header
import de.peltetro.lookup.ui.reader.content.tabs.annotations.filter.AnnotationFiltersViewModel
import de.peltetro.physician.R
import ui.list.ListItemCheckbox

/**
 * The annotation filter (route annotationFilters): folders, attachment kinds and annotation types
 * to show; every choice is stored at once, "Clear all" resets them and closes the screen.
 */
object PanelScreen {

    @Composable
    fun Screen(
        modifier: Modifier = Modifier,
        navController: NavController,
        viewModel: AnnotationFiltersViewModel = hiltViewModel(),
    ) {
        // Subscribes for as long as this composable stays composed. A new emission recomposes the
        // list with the new sets.
        val state by viewModel.stateFlow.collectAsState()
        ScreenScaffold(
            modifier = modifier,
            topBar = {
                TopBar(
                    title = stringResource(R.string.annotations_filter_title),
                    onNavigateUp = { navController.popBackStack() },
                    actionIcons = listOf<@Composable () -> Unit>({
                        // The reset is requested before the pop, so the view model gets the call
                        // before the screen leaves the back stack.
                        TopBarTextButton(text = stringResource(R.string.library_categories_filter_clear_all)) {
                            viewModel.resetFilters()
                            navController.popBackStack()
                        }
                    }),
                )
            },
        ) {
            // While the state is null, the scaffold shows only the top bar and the list stays
            // empty.
            val current = state ?: return@ScreenScaffold
            LazyColumn(modifier = Modifier.fillMaxWidth()) {
                item { Header(R.string.annotations_filter_folders) }
                // Folders come from unfilteredAnnotations, and a box is checked only when that
                // folder is also in filteredAnnotations. Items carry no key, so the list
                // identifies them by position. A folder whose name is null is shown under the
                // default folder name.
                current.unfilteredAnnotations.forEach { folder ->
                    item {
                        ListItemCheckbox(
                            title = folder.name ?: stringResource(R.string.annotations_default_folder_name),
                            checked = folder in current.filteredAnnotations,
                            onCheckChanged = { viewModel.toggleFolderFilter(folder, it) },
                        )
                    }
                }
                item { Header(R.string.annotations_filter_attachments) }
                // Lists every AttachmentType constant in declaration order, whether or not any
                // annotation has that attachment.
                AttachmentType.entries.forEach { type ->
                    item {
                        ListItemCheckbox(
                            title = stringResource(type.label()),
                            checked = type in current.attachmentTypes,
                            onCheckChanged = { viewModel.toggleAttachmentTypeFilter(type, it) },
                        )
                    }
                }
                item { Header(R.string.annotations_filter_types) }
                AnnotationTypeFilter.entries.forEach { type ->
                    item {
                        ListItemCheckbox(
                            title = stringResource(type.label()),
                            checked = type in current.annotationTypes,
                            onCheckChanged = { viewModel.toggleAnnotationTypeFilter(type, it) },
                        )
                    }
                }
            }
        }
    }

    /**
     * The when has no else branch, so adding a constant to AttachmentType stops compilation here
     * until it gets a label.
     */
    private fun AttachmentType.label(): Int = when (this) {
        AttachmentType.NOTES -> R.string.annotations_attachments_notes
        AttachmentType.PICTURES -> R.string.annotations_attachments_pictures
        AttachmentType.SOUNDS -> R.string.annotations_attachments_sounds
        AttachmentType.WEBLINKS -> R.string.annotations_attachments_weblinks
        AttachmentType.PDF -> R.string.annotations_attachments_pdf
        AttachmentType.ONLY_MARKS -> R.string.annotations_filter_only_marks
    }

    /**
     * This label map is likewise exhaustive over AnnotationTypeFilter, so each new constant needs
     * its own string resource here.
     */
    private fun AnnotationTypeFilter.label(): Int = when (this) {
        AnnotationTypeFilter.YELLOW -> R.string.annotations_type_yellow
        AnnotationTypeFilter.PINK -> R.string.annotations_type_pink
        AnnotationTypeFilter.GREEN -> R.string.annotations_type_green
        AnnotationTypeFilter.BLUE -> R.string.annotations_type_blue
        AnnotationTypeFilter.UNDERLINE -> R.string.annotations_type_underline
        AnnotationTypeFilter.STRIKETHROUGH -> R.string.annotations_type_strikethrough
    }
}
