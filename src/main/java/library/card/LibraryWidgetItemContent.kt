/*
 * Builds two LibraryCardLabel values, each a text with a line limit, and draws them in a column.
 * The title is bold, and the authors line, when present, is dimmer. Both end with an ellipsis when
 * cut.
 */
package library.card

import androidx.compose.foundation.layout.Column
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import app.library.LibraryItem
import app.library.nonJournalAuthors
import de.peltetro.lookup.ui.util.textSizeResource
import de.peltetro.physician.R

/**
 * The text of a library card: the item's title, then its authors (journals name none). A grid
 * card has less room, so its title takes fewer lines.
 */
@Composable
internal fun LibraryWidgetItemContent(
    modifier: Modifier = Modifier,
    libraryItem: LibraryItem,
    layout: LibraryLayout,
) {
    // GRID allows the title 2 lines and every other layout 3, so a title needing three lines is
    // cut after the second only in GRID.
    val title = LibraryCardLabel(libraryItem.title, if (layout == LibraryLayout.GRID) 2 else 3)
    // When nonJournalAuthors is null no label is built and the authors row is left out entirely;
    // otherwise the authors get a single line.
    val authors = libraryItem.document.nonJournalAuthors?.let { LibraryCardLabel(it, 1) }
    Column(modifier = modifier) {
        Text(
            text = title.text,
            maxLines = title.maxLines,
            overflow = TextOverflow.Ellipsis,
            fontWeight = FontWeight.Bold,
            fontSize = textSizeResource(R.dimen.text_list_item_title),
        )
        if (authors != null) {
            // The colour is onBackground at 70% alpha, so the authors read as secondary to the
            // title, whose colour is not set here.
            Text(
                text = authors.text,
                maxLines = authors.maxLines,
                overflow = TextOverflow.Ellipsis,
                color = MaterialTheme.colors.onBackground.copy(alpha = 0.7f),
                fontSize = textSizeResource(R.dimen.text_label_normal),
            )
        }
    }
}
