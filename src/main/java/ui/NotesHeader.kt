/*
 * Lays out a titled section. A row holds the title, its count in parentheses and an optional add
 * button, and the section content is stacked below it in a Column. The caller passes count
 * separately from content, so the number shown is not derived from the rows rendered.
 */
package ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import de.peltetro.lookup.ui.util.spacing
import de.peltetro.physician.R

/**
 * A section of the attachments screen: its [title] with the [count] of attachments and, while
 * [enabled], an add button calling [onAdd]; the section's rows below.
 */
@Composable
fun NotesHeader(
    modifier: Modifier = Modifier,
    title: String,
    enabled: Boolean,
    count: Int,
    onAdd: () -> Unit,
    content: @Composable () -> Unit,
) {
    Column(modifier = modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = spacing(3)),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives the title all the width the button leaves, which keeps the button
            // at the end of the row. For the title Notes and a count of 3, the text reads Notes
            // (3).
            Text(text = "$title ($count)", style = MaterialTheme.typography.subtitle1, modifier = Modifier.weight(1f))
            if (enabled) {
                IconButton(onClick = onAdd) {
                    Icon(painterResource(R.drawable.ic_add), contentDescription = title)
                }
            }
        }
        content()
    }
}
