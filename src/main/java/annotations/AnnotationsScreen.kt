/*
 * Turns the view model's flows into the annotations tab: a list or tree body plus a stack of
 * dialogs. Each dialog shows only while its backing state says so and is closed by writing that
 * state back. Folder dialogs are driven by the view model's isCreatingFolder, renamedFolder and
 * editedFolder. Export moves exportState from Editing to Ready before the export starts, and its
 * outcome arrives in exportResult. One-shot folder effects from events either show a message
 * dialog or, inside a LaunchedEffect, navigate or filter and then clear the event.
 */
package annotations

import androidx.compose.foundation.layout.Column
import androidx.compose.material.AlertDialog
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavController
import annotation.widget.ListAppearance
import annotation.widget.TreeAppearance
import annotations.folders.FolderPickerState
import annotations.viewmodel.FolderAction
import annotations.viewmodel.FolderEffect
import app.settings.AnnotationsAppearance as DisplayMode
import app.ui.input.TextInputDialog
import app.ui.picker.FolderPickerDialog
import de.peltetro.lookup.MainTab
import de.peltetro.lookup.ui.util.collectAsLifecycleState
import de.peltetro.lookup.ui.util.errorMessage
import de.peltetro.physician.R
import dialogs.MessageDialog
import viewmodel.ExportResult
import viewmodel.ExportState

/**
 * The contents screen's annotations tab: the version's filtered annotations as a list or as a
 * folder tree ([appearance]), with the folder picker of an annotation, the folder dialogs (create,
 * edit, rename) and the export. A folder's share opens the folder share screen.
 */
@Composable
fun AnnotationsScreen(
    navController: NavController,
    viewModel: AnnotationsViewModel,
    appearance: DisplayMode,
) {
    val annotationsState by viewModel.annotationsStore.state.collectAsLifecycleState()
    val foldersState by viewModel.folderPicker.state.collectAsLifecycleState()
    val commonState by viewModel.commonState.collectAsLifecycleState()
    val event by viewModel.events.collectAsLifecycleState()
    // Only one annotation id is revealed at a time, and both appearances read and set this same
    // value. Being remembered here, it survives a switch of appearance but resets when the screen
    // leaves composition.
    var revealedAnnotationId by remember { mutableStateOf<String?>(null) }

    // Any appearance other than TREE falls back to the list.
    if (appearance == DisplayMode.TREE) {
        TreeAppearance(navController, viewModel, commonState, annotationsState, foldersState, revealedAnnotationId) {
            revealedAnnotationId = it
        }
    } else {
        ListAppearance(navController, viewModel, annotationsState, revealedAnnotationId) { revealedAnnotationId = it }
    }

    (foldersState.folderPickerState as? FolderPickerState.Visible)?.let { picker ->
        FolderPickerDialog(
            stringResource(R.string.popup_title_annotation_folders_picker),
            picker.folders,
            picker.annotation.folderIds,
            { it.id },
            { it.name ?: stringResource(R.string.annotations_default_folder_name) },
            actions = {
                TextButton(onClick = { viewModel.isCreatingFolder.value = true }) {
                    // The create button only raises isCreatingFolder. The picker stays visible
                    // because folderPickerState is left as it is.
                    Text(stringResource(R.string.annotations_folders_create_title))
                }
            },
            onDismiss = viewModel.folderPicker::clearSelectedAnnotation,
            onConfirm = { folderIds ->
                viewModel.folderPicker.setAnnotationFolders(picker.annotation, folderIds)
                viewModel.folderPicker.clearSelectedAnnotation()
            },
        )
    }

    val isCreatingFolder by viewModel.isCreatingFolder.collectAsLifecycleState()
    // Confirm lowers the flag before adding the folder, so the dialog closes whatever
    // addAnnotationFolder does with the title.
    if (isCreatingFolder) {
        TextInputDialog(
            R.string.annotations_folders_create_title,
            onConfirm = { title ->
                viewModel.isCreatingFolder.value = false
                viewModel.folderPicker.addAnnotationFolder(title)
            },
            onDismiss = { viewModel.isCreatingFolder.value = false },
        )
    }

    val renamedFolder by viewModel.renamedFolder.collectAsLifecycleState()
    // A non-null renamedFolder is the dialog's open state. Both buttons reset it to null, and
    // confirm does so before calling updateFolderTitle with the captured folder.
    renamedFolder?.let { folder ->
        TextInputDialog(
            R.string.annotations_folder_rename,
            onConfirm = { title ->
                viewModel.renamedFolder.value = null
                viewModel.folderPicker.updateFolderTitle(folder, title)
            },
            onDismiss = { viewModel.renamedFolder.value = null },
        )
    }

    val editedFolder by viewModel.editedFolder.collectAsLifecycleState()
    // dismiss is shared by cancel, outside taps and the default-folder action. Share and delete
    // close the dialog through dispatch, which sets editedFolder to null itself.
    editedFolder?.let { folder ->
        val dismiss = { viewModel.editedFolder.value = null }
        AlertDialog(
            onDismissRequest = dismiss,
            title = { Text(folder.name ?: stringResource(R.string.annotations_default_folder_name)) },
            text = {
                Column {
                    TextButton(onClick = { viewModel.dispatch(FolderAction.Share(folder)) }) {
                        Text(stringResource(R.string.common_share))
                    }
                    TextButton(onClick = {
                        dismiss()
                        viewModel.folderPicker.setDefaultAnnotationFolder(folder)
                    }) {
                        Text(stringResource(R.string.annotations_folder_set_default))
                    }
                    TextButton(onClick = { viewModel.dispatch(FolderAction.Delete(folder)) }) {
                        Text(stringResource(R.string.common_delete))
                    }
                }
            },
            confirmButton = {
                TextButton(onClick = dismiss) { Text(stringResource(R.string.common_cancel)) }
            },
        )
    }

    val exportState by viewModel.exportState.collectAsLifecycleState()
    // Confirming stores the title as Ready(title) before launchAnnotationsExport, so exportState
    // already holds the title when the export starts. Dismiss returns it to Hidden.
    if (exportState == ExportState.Editing) {
        TextInputDialog(
            R.string.annotations_export_title,
            onConfirm = { title ->
                viewModel.exportState.value = ExportState.Ready(title)
                viewModel.annotationsStore.launchAnnotationsExport()
            },
            onDismiss = { viewModel.exportState.value = ExportState.Hidden },
        )
    }

    val exportResult by viewModel.exportResult.collectAsLifecycleState()
    // Both outcomes use a message dialog whose dismiss sets exportResult back to null, which hides
    // it.
    when (val result = exportResult) {
        ExportResult.Success -> MessageDialog(
            stringResource(R.string.annotations_export_done),
            onDismiss = { viewModel.exportResult.value = null },
        )
        is ExportResult.Error -> MessageDialog(
            errorMessage(result.error),
            onDismiss = { viewModel.exportResult.value = null },
        )
        null -> Unit
    }

    // These effects stay on screen as long as the event is set and are cleared only by the
    // reader's dismiss. Every other effect falls through to the LaunchedEffect below.
    when (val effect = event) {
        FolderEffect.ShareUnavailable -> MessageDialog(
            stringResource(R.string.annotations_folder_share_unavailable),
            onDismiss = viewModel::clearError,
        )
        is FolderEffect.ShowError -> MessageDialog(errorMessage(effect.error), onDismiss = viewModel::clearError)
        else -> Unit
    }
    // The block restarts on every change of event, including the change back to null, where it
    // does nothing.
    LaunchedEffect(event) {
        when (val effect = event) {
            is FolderEffect.ShareFolder -> {
                viewModel.clearError()
                // The event is cleared first, so if this screen re-enters composition the effect
                // finds null and does not navigate again.
                navController.navigate(MainTab.annotationFoldersRoute(effect.folder.id))
            }
            is FolderEffect.OpenFolder -> {
                viewModel.clearError()
                // showOnly replaces the stored filter with this folder's name: a folder named
                // Cardio gives FilterSelection(folders = listOf("Cardio")).
                viewModel.showOnly(effect.folder)
            }
            FolderEffect.Dismiss -> viewModel.clearError()
            else -> Unit
        }
    }
}
