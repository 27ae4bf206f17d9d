package publicationdetails

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import components.ScreenScaffold
import components.TopBar
import components.TopBarIcon
import de.peltetro.lookup.LookUpApplication
import de.peltetro.lookup.Routes
import de.peltetro.lookup.service.DownloadService
import de.peltetro.lookup.ui.main.library.details.PublicationDetailsViewModel
import de.peltetro.lookup.ui.util.collectAsStateLifecycleAware
import de.peltetro.lookup.ui.util.shareText
import de.peltetro.lookup.ui.util.userPreferences
import de.peltetro.physician.R
import dialogs.rememberConfirmationDialog
import app.library.grid.FavoriteButton
import java.util.Locale
import reference.formatReference
import sections.PublicationActions
import sections.PublicationContent
import sections.PublicationHeader
import sections.PublicationInfo

@Composable
fun PublicationDetailsScreen(
    modifier: Modifier = Modifier,
    navController: NavController,
    model: PublicationDetailsViewModel = hiltViewModel()
) {
    // While the state is null, the empty Box at the bottom is shown instead of the details, still
    // using the caller's modifier.
    val state = model.state.collectAsStateLifecycleAware().value
    val context = LocalContext.current

    state?.let {
        val userPrefs = userPreferences(LookUpApplication.instance())
        // Formats the reference in the language from user preferences rather than the device
        // locale.
        val locale = Locale(
            userPrefs.language.uppercase()
        )
        val reference = formatReference(
            LocalContext.current, state.libraryItem, locale
        )

        // Text for the share action, e.g. "Ref\n\nHeading\nDescription\n"; with no description it
        // is just "Ref\n".
        val content = buildString {
            append(reference)
            append("\n")

            state.libraryItem.description?.let { description ->
                append("\n")
                append(stringResource(R.string.publication_details_content))
                append("\n")
                append(description)
                append("\n")
            }
        }

        // Items with several versions get a confirmation that names all of them, because delete
        // covers every version.
        val deleteConfirmation = if (state.libraryItem.hasMultipleVersions()) {
            R.string.publication_details_delete_all_confirmation
        } else {
            R.string.publication_details_delete_confirmation
        }

        ScreenScaffold(
            modifier = modifier,
            topBar = {
                TopBar(
                    title = model.title(state.libraryItem),
                    actions = listOf<@Composable () -> Unit>(
                        {
                            FavoriteButton(
                                libraryItem = state.libraryItem,
                                onToggleFavorite = { model.toggleFavorite() }
                            )
                        },
                        {
                            // Shares the text built above, so it matches the reference shown in
                            // PublicationInfo.
                            TopBarIcon(R.drawable.ic_share, onClick = {
                                shareText(
                                    context = context,
                                    text = content
                                )
                            })
                        }
                    ),
                    onBackClick = {
                        navController.popBackStack()
                    }
                )
            }
        ) {
            // The dialog is hidden until onShowDeleteDialog sets its flag to true.
            val showDeleteDialog = rememberConfirmationDialog(
                stringResource(deleteConfirmation),
                onConfirm = { model.delete() }
            )

            Column(
                modifier = Modifier.verticalScroll(rememberScrollState())
            ) {

                // Opening does nothing when the item has no linked document.
                PublicationHeader(
                    tags = model.tags(state.libraryItem),
                    categories = state.libraryItem.categories,
                    languages = model.languages(state.libraryItem),

                    onOpenItemClick = {
                        state.libraryItem.linkedDocument?.let { doc ->
                            navController.navigate(
                                Routes.document(
                                    productId = state.libraryItem.product.id,
                                    documentId = doc.id
                                )
                            ) {
                                // keep the library on the back stack
                                popUpTo("library") {
                                    // False keeps the library entry itself and removes only the
                                    // destinations above it, including this screen.
                                    inclusive = false
                                }
                            }
                        }
                    }
                )

                // Navigate, viewer and notes push onto the back stack, so back returns here.
                // Download starts the service and stays on this screen.
                PublicationActions(
                    libraryItem = state.libraryItem,
                    hasToc = state.hasToc,

                    onNavigateClick = {
                        navController.navigate(
                            Routes.navigation(productId = state.libraryItem.product.id, documentId = state.libraryItem.document.id)
                        )
                    },

                    onDownloadClick = {
                        DownloadService.start(
                            context,
                            state.libraryItem.product.id,
                            state.libraryItem.document.id
                        )
                    },

                    onViewerClick = {
                        navController.navigate(
                            Routes.viewer(productId = state.libraryItem.product.id, documentId = state.libraryItem.document.id)
                        )
                    },

                    onLibraryClick = {
                        navController.navigate(
                            Routes.library(state.libraryItem.document.id)
                        ) {
                            // keep the library on the back stack
                            popUpTo("library") {
                                inclusive = false
                            }
                        }
                    },

                    onNotesClick = {
                        navController.navigate(Routes.notes(model.publicationId()))
                    },

                    onShowDeleteDialog = {
                        showDeleteDialog.value = true
                    }
                )

                // The same reference string as the share text, formatted once per composition.
                PublicationInfo(
                    formattedReference = reference,
                    downloadCount = state.libraryItem.downloadCount,
                )

                PublicationContent(libraryItem = state.libraryItem)
            }
        }
    } ?: Box(modifier = modifier)
}
