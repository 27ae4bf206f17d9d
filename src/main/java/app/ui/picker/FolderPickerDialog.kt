/*
 * Keeps a working copy of the chosen ids in a snapshot state list, which each row toggles with its
 * key. Confirming passes a plain copy of that list to onConfirm. Dismissing drops the edits, so
 * the caller receives nothing until the reader confirms.
 */
package app.ui.picker

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.Checkbox
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import dialogs.ConfirmDialog

/**
 * Lets the reader choose folders among [items] (one, or several when [multiSelect]), starting
 * from [selectedIds]; [actions] stand above the list (e.g. creating a folder). Confirming hands
 * on the chosen ids.
 */
@Composable
fun <T, K> FolderPickerDialog(
    title: String,
    items: List<T>,
    selectedIds: List<K>,
    id: (T) -> K,
    label: @Composable (T) -> String,
    actions: @Composable () -> Unit = {},
    multiSelect: Boolean = true,
    onDismiss: () -> Unit = {},
    onConfirm: (List<K>) -> Unit,
) {
    // Keyed on selectedIds, so a new list from the caller rebuilds the copy and throws away any
    // toggles not yet confirmed.
    val chosen = remember(selectedIds) { mutableStateListOf<K>().apply { addAll(selectedIds) } }
    ConfirmDialog(
        title = title,
        onConfirm = { onConfirm(chosen.toList()) },
        onDismiss = onDismiss,
        content = {
            Column {
                actions()
                items.forEach { item ->
                    val key = id(item)
                    val toggle = {
                        if (key in chosen) {
                            chosen.remove(key)
                        } else {
                            // In single selection the list is cleared before adding, so at most
                            // one key stays. For example, with chosen [a], tapping b leaves [b],
                            // and tapping the chosen key empties the list.
                            if (!multiSelect) chosen.clear()
                            chosen.add(key)
                        }
                    }
                    Row(
                        modifier = Modifier.fillMaxWidth().clickable { toggle() },
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The row and the check box call the same toggle, so a tap on either flips
                        // the key once.
                        Checkbox(checked = key in chosen, onCheckedChange = { toggle() })
                        Text(label(item))
                    }
                }
            }
        },
    )
}
