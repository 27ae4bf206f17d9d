/*
 * Adds an installations section to a lazy list. The section starts with one header item, made of
 * the bold title, a progress bar while loading and a divider. After that comes one row per
 * installation. Selection state stays with the caller: a tap only reports the installation through
 * onSelect. A delete button appears only on the row equal to selected, and only when deletable is
 * set.
 */
package components

import androidx.annotation.StringRes
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.material.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import app.model.Installation
import common.Divider
import de.peltetro.lookup.ui.util.listItem
import de.peltetro.lookup.ui.util.spacing
import de.peltetro.physician.R

/**
 * The installations (sessions) a code or an account is used on, under [title]. A tap selects one
 * ([onSelect]); the selected one offers its removal ([onDelete]) when [deletable].
 */
fun LazyListScope.installationItems(
    installations: List<Installation>,
    @StringRes title: Int,
    isLoading: Boolean,
    selected: Installation?,
    deletable: Boolean,
    onSelect: (Installation) -> Unit,
    onDelete: (Installation) -> Unit,
) {
    // The header is a single unkeyed item, so the title, progress bar and divider move together as
    // one item.
    item {
        Text(
            text = stringResource(title),
            modifier = Modifier.listItem().padding(horizontal = spacing(3), vertical = spacing(2)),
            fontWeight = FontWeight.Bold,
        )
        // The bar shows whenever isLoading is set. The rows are still drawn, even while the list
        // is empty.
        if (isLoading) LinearProgressIndicator(Modifier.listItem())
        Divider(Modifier.listItem())
    }
    // Rows are keyed by id, so ids must be unique within the list.
    items(installations, key = { it.id }) { installation ->
        Row(
            modifier = Modifier
                .listItem()
                .clickable { onSelect(installation) }
                .padding(horizontal = spacing(3), vertical = spacing(2)),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The weight gives the name all the width left over, which pushes the delete button to
            // the row's end.
            Text(installation.name, modifier = Modifier.weight(1f))
            // Rows are matched to the selection with ==. A null selection shows no button.
            if (deletable && installation == selected) {
                IconButton(onClick = { onDelete(installation) }) {
                    Icon(
                        painter = painterResource(R.drawable.ic_delete),
                        contentDescription = stringResource(R.string.common_delete),
                    )
                }
            }
        }
        // Every row, including the last, ends with a divider.
        Divider(Modifier.listItem())
    }
}
