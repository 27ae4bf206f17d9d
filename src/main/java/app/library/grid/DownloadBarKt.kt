/*
 * Draws a tappable bar for a document being downloaded: its icon and title, a round badge showing
 * count, and a progress line under the title, with a divider below. The caller supplies every
 * value and the composable keeps no state, so it redraws whenever progress or count change
 * outside. Taps are only passed on through onClick. The icon is loaded asynchronously by Coil, so
 * it can appear after the rest of the row.
 */
package app.library.grid

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Divider
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import app.model.DocumentItem
import app.ui.util.touchEffect

import coil.compose.rememberAsyncImagePainter

import de.peltetro.lookup.ui.util.documentIcon
import de.peltetro.lookup.ui.util.pxToDp
import de.peltetro.lookup.ui.util.sp
import de.peltetro.physician.R

@Composable
fun DownloadBar(
    modifier: Modifier = Modifier,
    version: DocumentItem,
    progress: Float,
    count: Int,
    onClick: () -> Unit,
) {
    Column(
        modifier = modifier
            .background(MaterialTheme.colors.surface)
    ) {
        // Click handling comes before the padding, so the whole padded row reacts to taps, not
        // only its content.
        Row(
            modifier = Modifier
                .touchEffect()
                .clickable(onClick = onClick)
                .padding(
                    start = dimensionResource(R.dimen.space_x2),
                    end = dimensionResource(R.dimen.space_x3),
                    top = dimensionResource(R.dimen.space_x1_5),
                    bottom = dimensionResource(R.dimen.space_x1_5),
                ),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The image has a fixed 26 by 31 dp box and uses the title as its content description
            // for accessibility.
            Image(
                painter = rememberAsyncImagePainter(version.documentIcon()),
                contentDescription = version.title,
                modifier = Modifier.size(width = 26.dp, height = 31.dp),
            )
            Spacer(modifier = Modifier.width(dimensionResource(R.dimen.space_x2)))
            // Weight 1 gives this column all the width left after the icon and spacer, so the
            // progress line stretches to the row's end padding.
            Column(
                modifier = Modifier.weight(1F),
                verticalArrangement = Arrangement.Center,
            ) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Weight 1 on the title leaves the badge its own width; a long title is cut to
                    // one line ending in an ellipsis instead of pushing the badge out.
                    Text(
                        text = version.title,
                        modifier = Modifier.weight(1F),
                        fontSize = R.dimen.text_label_normal.sp(),
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                    )
                    // The count is centered in a circle whose side is space_x4; the 1 dp top
                    // padding comes after the background, so it moves only the text down inside
                    // the circle.
                    Text(
                        text = count.toString(),
                        modifier = Modifier
                            .size(dimensionResource(R.dimen.space_x4))
                            .background(MaterialTheme.colors.secondary, CircleShape)
                            .padding(top = 1.dp),
                        color = MaterialTheme.colors.onSurface,
                        fontSize = R.dimen.text_label_normal.sp(),
                        textAlign = TextAlign.Center,
                    )
                }
                Spacer(modifier = Modifier.height(1.pxToDp()))
                // The indicator reads progress as a fraction, 0 empty and 1 full, so 0.25 fills a
                // quarter of the track; clip rounds both ends.
                LinearProgressIndicator(
                    progress = progress,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(dimensionResource(R.dimen.progress_height))
                        .clip(CircleShape),
                    color = colorResource(R.color.progress_active),
                    backgroundColor = colorResource(R.color.progress_background),
                )
            }
        }
        Divider(color = MaterialTheme.colors.secondary)
    }
}
