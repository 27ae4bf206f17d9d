package common

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import components.CustomDropdownMenu
import components.DropdownItem
import de.peltetro.physician.R

/**
 * The menu of an attachment, open while [checked], with one entry that deletes it.
 */
@Composable
fun DeleteDropdownMenu(checked: Boolean, onDismiss: () -> Unit, onDelete: () -> Unit) {
    CustomDropdownMenu(expanded = checked, onDismissRequest = onDismiss) {
        DropdownItem(stringResource(R.string.common_delete)) {
            onDismiss()
            onDelete()
        }
    }
}
