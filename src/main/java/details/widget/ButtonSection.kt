/*
 * Renders the vertical list of action buttons on a publication's detail screen. Each button
 * appears only when its condition on the LibraryItem flags or the showTableOfContent argument
 * holds, and each shown button is followed by its own divider. The composable holds no state and
 * only forwards the caller's click callbacks. The buttons always appear in the same order:
 * versions, download, table of contents, cart, categories and delete.
 */
package details.widget

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import common.Divider
import de.peltetro.physician.R
import app.library.LibraryItem
import app.model.ExtendedLoadingStatus

@Composable
fun ButtonSection(
    modifier: Modifier = Modifier,
    libraryItem: LibraryItem,
    showTableOfContent: Boolean,
    onTableOfContentClick: () -> Unit,
    onDownloadClick: () -> Unit,
    onVersionsClick: () -> Unit,
    onCartClick: () -> Unit,
    onCategoriesClick: () -> Unit,
    onDeleteClick: () -> Unit,
) {
    Column(modifier = modifier) {
        // Versions
        if (libraryItem.hasMultipleVersions) {
            ButtonSectionButton(
                leadingIcon = R.drawable.ic_layers,
                text = R.string.publication_details_versions,
                onClick = onVersionsClick
            )
            // The divider sits inside the condition, so a hidden button leaves no stray separator
            // behind.
            Divider()
        }

        // Download
        if (libraryItem.isSingleVersionAvailable && libraryItem.firstVersion.status != ExtendedLoadingStatus.LoadedStatus) {
            // While that version is pending, the icon slot shows the progress indicator and null
            // is passed as the click handler, so onDownloadClick is not handed over until the
            // pending state ends.
            ButtonSectionButton(
                leadingIcon = R.drawable.ic_download,
                leadingIconContent = if (libraryItem.isSingleVersionPending) ButtonSectionLambdas.buttonSectionLambda else null,
                label = stringResource(R.string.publication_details_download),
                onClick = if (libraryItem.isSingleVersionPending) null else onDownloadClick
            )
            Divider()
        }

        // TOC
        if (showTableOfContent) {
            ButtonSectionButton(
                leadingIcon = R.drawable.ic_menu,
                text = R.string.publication_details_toc,
                onClick = onTableOfContentClick
            )
            Divider()
        }

        // Cart
        if (libraryItem.isSingleVersionDownloadable) {
            ButtonSectionButton(
                leadingIcon = R.drawable.ic_cart,
                text = R.string.publication_details_purchase,
                onClick = onCartClick
            )
            Divider()
        }

        // Categories
        if (libraryItem.hasMultipleVersions || libraryItem.document.versions.size == 1 || libraryItem.isStandalone) {
            ButtonSectionButton(
                leadingIcon = R.drawable.ic_label,
                text = R.string.publication_details_categories,
                onClick = onCategoriesClick
            )
            Divider()
        }

        // Delete
        if (!libraryItem.hasMultipleVersions && libraryItem.hasPendingVersion) {
            ButtonSectionButton(
                leadingIcon = R.drawable.ic_delete,
                text = R.string.common_delete,
                onClick = onDeleteClick
            )
            Divider()
        }
    }
}
