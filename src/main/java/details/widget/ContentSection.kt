/*
 * Shows a centred "content" heading band followed by the publication's title between dividers.
 * When the title is null, empty or only whitespace, nothing at all is emitted, not even the
 * heading.
 */
package details.widget

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import common.Divider
import de.peltetro.lookup.ui.util.textSizeResource
import de.peltetro.physician.R
import app.library.LibraryItem

@Composable
fun ContentSection(modifier: Modifier = Modifier, libraryItem: LibraryItem) {
    // The blank check guards the whole column, so the heading never appears without a title
    // beneath it.
    if (!libraryItem.title.isNullOrBlank()) {
        // The caller's modifier applies only to this column, and the column always fills the
        // available width.
        Column(modifier = modifier.fillMaxWidth()) {
            // Section title and divider
            Text(
                text = stringResource(R.string.publication_details_content),
                modifier = Modifier
                    .fillMaxWidth()
                    .background(MaterialTheme.colorScheme.primary.copy(alpha = 0.1f))
                    .padding(vertical = dimensionResource(R.dimen.space_x2)),
                fontSize = textSizeResource(R.dimen.text_label_normal),
                textAlign = TextAlign.Center
            )
            // The heading band is tinted with the primary colour at 10% alpha, and this divider
            // separates it from the title.
            Divider()
            // Equal space_x2 gaps above and below the title keep it vertically centred between the
            // two dividers.
            Spacer(modifier = Modifier.height(dimensionResource(R.dimen.space_x2)))
            
            // Title text
            Text(
                text = libraryItem.title,
                modifier = Modifier
                    .padding(horizontal = dimensionResource(R.dimen.space_x4)),
                fontSize = textSizeResource(R.dimen.text_label_normal)
            )
            Spacer(modifier = Modifier.height(dimensionResource(R.dimen.space_x2)))
            
            // The closing divider marks the end of the section for whatever layout follows it.
            Divider()
        }
    }
}
