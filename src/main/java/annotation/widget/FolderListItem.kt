/*
 * Lays out one folder row of the annotation tree and its optional action strip. Every interaction
 * goes to the caller's lambdas, and the only state kept here is the strip's scroll position. The
 * top row holds the checkbox, the label and, if shouldShowExpandContentButton, the more icon. The
 * second row appears only while isFolderExpanded. It lists edit, rename, select all, select to
 * end, export and cancel as text buttons that scroll sideways.
 */
package annotation.widget

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.Checkbox
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import app.model.AnnotationFolder
import de.peltetro.physician.R

/**
 * A folder's row in the annotation tree: a checkbox that shows its annotations, its name and
 * count (a long or double click acts on the folder), a button that shows its actions, and, while
 * they show ([isFolderExpanded]), the actions themselves.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun renderListItem(
    folder: AnnotationFolder,
    isFolderExpanded: Boolean,
    annotationCount: Int,
    isChecked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    onLongClick: () -> Unit,
    onDoubleClick: () -> Unit,
    shouldShowExpandContentButton: Boolean,
    onCancelInteractionModeClick: () -> Unit,
    onExpandContentClick: () -> Unit,
    onEditClick: () -> Unit,
    onRenameClick: () -> Unit,
    onSelectAllAnnotationsClick: () -> Unit,
    onSelectAllAnnotationsEndClick: () -> Unit,
    onExportClick: () -> Unit,
) {
    Column(Modifier.fillMaxWidth()) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Checkbox(checked = isChecked, onCheckedChange = onCheckedChange)
            // An unnamed folder shows the default folder name, and the count follows in
            // parentheses: a folder named Cardio with 3 annotations reads Cardio (3). weight(1f)
            // gives the label the remaining width, which pushes the icon button to the row's end.
            Text(
                text = "${folder.name ?: stringResource(R.string.annotations_default_folder_name)} ($annotationCount)",
                modifier = Modifier
                    .weight(1f)
                    .combinedClickable(onLongClick = onLongClick, onDoubleClick = onDoubleClick) {
                        // A plain tap on the label toggles the checkbox through the same
                        // onCheckedChange by passing the negated value, so tapping a checked
                        // folder sends false.
                        onCheckedChange(!isChecked)
                    },
            )
            // When not offered, the icon button is left out entirely and the weighted label takes
            // its width.
            if (shouldShowExpandContentButton) {
                IconButton(onClick = onExpandContentClick) {
                    Icon(
                        painter = painterResource(R.drawable.ic_more),
                        contentDescription = stringResource(R.string.annotations_folder_actions),
                        modifier = Modifier.size(dimensionResource(R.dimen.common_icon_size)),
                    )
                }
            }
        }
        if (isFolderExpanded) {
            // The strip is indented from the start by space_x3. The horizontal scroll lets the six
            // buttons run past the screen width instead of being squeezed.
            Row(Modifier.padding(start = dimensionResource(R.dimen.space_x3)).horizontalScroll(rememberScrollState())) {
                TextButton(onClick = onEditClick) { Text(stringResource(R.string.annotations_folder_edit)) }
                TextButton(onClick = onRenameClick) { Text(stringResource(R.string.annotations_folder_rename)) }
                TextButton(onClick = onSelectAllAnnotationsClick) { Text(stringResource(R.string.annotations_folder_select_all)) }
                TextButton(onClick = onSelectAllAnnotationsEndClick) { Text(stringResource(R.string.annotations_folder_select_to_end)) }
                TextButton(onClick = onExportClick) { Text(stringResource(R.string.annotations_export_title)) }
                // Cancel only calls onCancelInteractionModeClick; the strip hides only once the
                // caller passes isFolderExpanded as false.
                TextButton(onClick = onCancelInteractionModeClick) { Text(stringResource(R.string.common_cancel)) }
            }
        }
    }
}
