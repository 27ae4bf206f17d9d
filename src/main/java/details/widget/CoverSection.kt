/*
 * Draws a 300dp-tall clickable cover header in layers. At the back is a faint, blurred, cropped
 * copy of the cover. Over it sits the sharp cover, fitted into the central 75% of the box with a
 * thin border. Optional labels go in the corners: the file size at top-left and a trial marker at
 * bottom-left. The same coverUrl is loaded through two separate painters, one with a blur request
 * and one plain.
 */
package details.widget

import android.os.Build
import android.text.format.Formatter
import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.blur
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import coil.compose.rememberAsyncImagePainter
import coil.request.ImageRequest
import de.peltetro.lookup.ui.util.BlurTransformation
import de.peltetro.physician.R
import ui.list.Label

@Composable
fun CoverSection(
    modifier: Modifier = Modifier,
    coverUrl: String?,
    isTrial: Boolean,
    fileSize: Long?,
    onClick: () -> Unit
) {
    // The click handler is on the outer box, so a tap anywhere inside it, including on the labels,
    // calls onClick.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(300.dp)
            .clickable { onClick() }
    ) {
        // Blurred cover as background; Modifier.blur has no effect up to API 30, so the image itself is blurred there
        Image(
            painter = rememberAsyncImagePainter(
                model = coverUrl.let {
                    // The request uses the composition's Context, and the transformation is added
                    // only on the older API levels named above.
                    ImageRequest.Builder(LocalContext.current)
                        .data(it)
                        .apply {
                            if (Build.VERSION.SDK_INT <= 30) {
                                transformations(BlurTransformation(20f))
                            }
                        }
                        .build()
                }
            ),
            contentDescription = null,
            modifier = Modifier
                .fillMaxSize()
                .blur(20.dp)
                .alpha(0.25f),
            contentScale = ContentScale.Crop
        )

        // This second painter loads the unblurred cover, and its intrinsic size is read below to
        // shape the image.
        val painter = rememberAsyncImagePainter(coverUrl)
        Box(
            modifier = Modifier
                .align(Alignment.Center)
                .fillMaxSize(0.75f),
            contentAlignment = Alignment.Center
        ) {
            Image(
                painter = painter,
                contentDescription = null,
                modifier = (if (painter.intrinsicSize != Size.Unspecified && painter.intrinsicSize.height > 0f) {
                    Modifier.aspectRatio(painter.intrinsicSize.width / painter.intrinsicSize.height)
                } else {
                    Modifier
                }).border(0.5.dp, MaterialTheme.colorScheme.onSurface.copy(alpha = 0.25f)),
                contentScale = ContentScale.Fit
            )
        }

        // The size label is drawn only when fileSize is non-null. The byte count is turned into a
        // short, locale-formatted string through the platform Formatter.
        fileSize?.let {
            val sizeFormatted = Formatter.formatShortFileSize(LocalContext.current, it)
            Label(
                text = sizeFormatted,
                modifier = Modifier
                    .padding(
                        start = dimensionResource(R.dimen.space_x4),
                        top = dimensionResource(R.dimen.space_x3)
                    )
                    .align(Alignment.TopStart)
            )
        }

        // The trial label sits at bottom-left, padded like the size label, and is styled as a
        // link.
        if (isTrial) {
            Label(
                text = stringResource(R.string.document_trial),
                modifier = Modifier
                    .padding(start = dimensionResource(R.dimen.space_x4), bottom = dimensionResource(R.dimen.space_x3))
                    .align(Alignment.BottomStart),
                isLink = true
            )
        }
    }
}
