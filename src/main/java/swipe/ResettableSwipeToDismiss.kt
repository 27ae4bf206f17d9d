package swipe

import androidx.compose.runtime.Composable
import app.listitem.DeletableListItem

/**
 * An attachment row that, while [selected] (editing allowed), can be swiped open to show its
 * delete button: [isSelected] says whether it is open, [onSelectChanged] reports a swipe and
 * [onDelete] the button. While not [selected] the row is shown as it is. [title] names the row.
 */
@Composable
fun ResettableSwipeToDismiss(
    title: String,
    onDelete: () -> Unit,
    isSelected: Boolean,
    onSelectChanged: (Boolean) -> Unit,
    selected: Boolean,
    content: @Composable () -> Unit,
) {
    if (selected) {
        DeletableListItem(checked = isSelected, onCheckedChange = onSelectChanged, onDelete = onDelete, content = content)
    } else {
        content()
    }
}
