package components

import androidx.annotation.StringRes
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import ui.list.ListItemCheckbox
import ui.list.ListItemCollapsing

/**
 * A text button of a top bar.
 */
@Composable
fun TopBarTextButton(text: String, onClick: () -> Unit) {
    TextButton(onClick = onClick) {
        Text(text)
    }
}

/**
 * A list row with a title and a checkbox; a tap flips it.
 */
fun LazyListScope.checkboxItem(
    key: String,
    title: @Composable () -> String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
) {
    item(key = key) {
        ListItemCheckbox(title = title(), checked = checked, onCheckChanged = onCheckedChange)
    }
}

/**
 * A section header that opens and closes its section; [expanded] holds whether it is open.
 */
fun LazyListScope.collapsibleHeader(
    key: String,
    @StringRes title: Int,
    expanded: MutableState<Boolean>,
) {
    item(key = key) {
        ListItemCollapsing(
            title = stringResource(title),
            expanded = expanded.value,
            onClick = { expanded.value = it },
        )
    }
}
