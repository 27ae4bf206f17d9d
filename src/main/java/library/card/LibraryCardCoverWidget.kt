/*
 * Draws a library item's cover tile: a cover image loaded asynchronously from a URL, with labels
 * or a loading indicator laid over it. The LibraryItem overload turns the item into plain values
 * and passes them to the value-based overload, which does all the drawing. The remembered isError
 * flag, set by the image's error callback, switches the image to a tinted background. The two
 * small widgets at the end draw the size label and the rent-expiry label.
 */
package library.card

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import app.library.LibraryItem
import app.library.displayLabel
import app.library.coverUrl
import app.model.DocumentItem
import coil.compose.SubcomposeAsyncImage
import de.peltetro.lookup.ui.util.Colors
import de.peltetro.lookup.ui.util.CoverAspectRatio
import de.peltetro.lookup.ui.util.getSizeLabel
import de.peltetro.physician.R
import java.text.DateFormat
import java.util.Date
import ui.list.ColoredLabel
import ui.list.Label
import components.LoadingIndicator

@Composable
fun LibraryCardCoverWidget(
    modifier: Modifier = Modifier,
    libraryItem: LibraryItem,
    isLoading: Boolean
) {
    // Passes a version only for items without multiple versions, so the size label never shows for
    // multi-version items.
    LibraryCardCoverWidget(
        modifier = modifier,
        title = libraryItem.displayLabel,
        version = if (libraryItem.hasMultipleVersions) null else libraryItem.firstVersion,
        isTrial = libraryItem.isSingleVersionLocked,
        isLoading = isLoading,
        rentExpiration = libraryItem.document.rentExpiration,
        coverUrl = libraryItem.coverUrl
    )
}

@Composable
fun LibraryCardCoverWidget(
    modifier: Modifier = Modifier,
    title: String,
    version: DocumentItem?,
    isTrial: Boolean,
    isLoading: Boolean,
    rentExpiration: Long? = null,
    coverUrl: String? = null
) {
    // The aspect ratio fixes the tile's shape before the image loads, so the image and every
    // overlay share the same bounds.
    Box(
        modifier = modifier
            .aspectRatio(CoverAspectRatio)
    ) {
        // Set when the cover image fails to load; the cover then gets a tinted background
        var isError by remember { mutableStateOf(false) }
        SubcomposeAsyncImage(
            modifier = Modifier
                .fillMaxSize()
                .align(Alignment.Center)
                .run {
                    // While loading or after a load failure there is no picture to show, so a
                    // translucent background keeps the tile area visible.
                    if (isLoading || isError)
                        background(Colors.primaryBackgroundColorWithAlpha())
                    else
                        this
                },
            model = coverUrl,
            contentDescription = title,
            loading = { LoadingIndicator(modifier = Modifier.align(Alignment.Center)) },
            contentScale = ContentScale.Fit,
            onError = { isError = true }
        )
        // When the caller reports loading, a centered indicator replaces all labels. This is
        // separate from the image's own loading slot, which covers only the image request.
        if (isLoading)
            LoadingIndicator(
                modifier = Modifier
                    .align(Alignment.Center),
            )
        else {
            if(version != null)
                // Has no alignment modifier, so the Box places it at its default top-start corner.
                LibraryCardCoverSizeWidget(
                    modifier = Modifier.padding(
                        all = dimensionResource(id = R.dimen.space_library_tile_labels)
                    ),
                    version = version
                )
            // Trial and rent labels stack at the bottom-left, with the trial label above the rent
            // label when both are present.
            Column(
                modifier = Modifier
                    .align(Alignment.BottomStart)
            ) {
                if (isTrial) {
                    Label(
                        modifier = Modifier.padding(
                            all = dimensionResource(id = R.dimen.space_library_tile_labels)
                        ),
                        text = stringResource(id = R.string.document_trial),
                        isLink = true
                    )
                }

                // Shown only when an expiration time exists; the value is read as milliseconds
                // since the epoch.
                if (rentExpiration != null) {
                    LibraryCardCoverRentNotificationWidget(
                        modifier = Modifier
                            .padding(
                                all = dimensionResource(id = R.dimen.space_library_tile_labels)
                            ),
                        expirationTime = rentExpiration,
                    )
                }
            }
        }
    }
}

@Composable
fun LibraryCardCoverSizeWidget(
    modifier: Modifier = Modifier,
    version: DocumentItem,
) {
    // The current Android Context, which getSizeLabel needs to build its text.
    val defaultDocument = LocalContext.current
    val text = version.getSizeLabel(defaultDocument)
    // If getSizeLabel returns null, nothing is drawn and no padded space is left behind.
    if (text != null)
        Label(
            modifier = modifier,
            text = text,
        )
}

@Composable
fun LibraryCardCoverRentNotificationWidget(
    modifier: Modifier = Modifier,
    expirationTime: Long,
) {
    // The expiry date is formatted in the SHORT date style of the default locale and passed as the
    // argument of the message string.
    ColoredLabel(
        modifier = modifier,
        text = stringResource(
            id = R.string.in_app_purchase_expiration_notification_message,
            DateFormat.getDateInstance(DateFormat.SHORT).format(Date(expirationTime))
        ),
        containerColor = MaterialTheme.colorScheme.tertiary,
        labelContainerColor = MaterialTheme.colorScheme.onTertiary,
        textColor = MaterialTheme.colorScheme.onTertiary
    )
}
