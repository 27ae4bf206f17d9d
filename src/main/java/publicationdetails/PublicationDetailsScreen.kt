/*
 * Shows the details of one library publication from the view model's state, or an empty Box while
 * that state is null. A single libraryItem drives all of it. It feeds the share text, which is the
 * formatted reference plus an optional description, and it picks the delete confirmation wording
 * by whether the item has several versions. The top bar toggles the favourite through the model
 * and shares the text. A remembered flag gates the delete dialog. The cover and button callbacks
 * either navigate through the NavController or start DownloadService.
 */
package publicationdetails

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import components.ScreenScaffold
import components.TopBar
import components.TopBarIcon
import app.library.coverUrl
import de.peltetro.lookup.MainTab
import de.peltetro.lookup.Screen
import de.peltetro.lookup.service.DownloadService
import de.peltetro.lookup.ui.main.library.details.PublicationDetailsViewModel
import de.peltetro.lookup.ui.util.collectAsStateLifecycleAware
import de.peltetro.lookup.ui.util.shareText
import de.peltetro.physician.R
import details.widget.ButtonSection
import details.widget.ContentSection
import details.widget.CoverSection
import dialogs.ConfirmationDialog
import app.library.grid.FavoriteButton
import reference.formatReference

/**
 * The model defaults to hiltViewModel(); callers may pass their own instance instead.
 */
@Composable
fun PublicationDetailsScreen(
    modifier: Modifier = Modifier,
    navController: NavController,
    model: PublicationDetailsViewModel = hiltViewModel()
) {
    // The state may be null, so everything inside the let waits for a value.
    val state = model.state.collectAsStateLifecycleAware().value
    val context = LocalContext.current

    // The let returns the scaffold's Unit, which is non-null, so the fallback Box is used only
    // when state is null.
    state?.let {
        val reference = formatReference(state.libraryItem)

        // The share text is the reference line, then, only when a description exists, a blank
        // line, the localized heading, the description and a newline. With reference "R" and no
        // description the result is "R\n"; with description "D" it is "R\n\n<heading>\nD\n".
        val content = buildString {
            append(reference)
            append("\n")

            state.libraryItem.document.description?.let { description ->
                append("\n")
                // buildString is inline, so this composable stringResource call runs during
                // composition rather than inside a callback.
                append(stringResource(R.string.publication_details_content))
                append("\n")
                append(description)
                append("\n")
            }
        }

        // Only the resource id is chosen here; the dialog resolves it to text when it is shown.
        val deleteConfirmation = if (state.libraryItem.hasMultipleVersions) {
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
                            // Toggling is delegated to the view model; this screen keeps no
                            // favourite flag of its own.
                            FavoriteButton(
                                libraryItem = state.libraryItem,
                                onClick = { model.toggleFavorite() }
                            )
                        },
                        {
                            // The lambda captures content from the current composition, so it
                            // shares whatever text the last recomposition built.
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
            // The dialog is hidden until the delete button sets its flag to true.
            val showDeleteDialog = remember { mutableStateOf(false) }
            // The flag is remembered inside the non-null branch, so it is reset whenever state
            // turns null and this branch leaves composition.
            if (showDeleteDialog.value) {
                // Dismissing clears the flag and hides the dialog; confirming calls
                // model.delete().
                ConfirmationDialog(
                    stringResource(deleteConfirmation),
                    onConfirm = { model.delete() },
                    onDismiss = { showDeleteDialog.value = false }
                )
            }

            // The whole body scrolls, so long descriptions and the buttons stay reachable.
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState())
            ) {

                // Reading opens the latest downloaded version; without one the cover does nothing.
                CoverSection(
                    coverUrl = state.libraryItem.coverUrl,
                    isTrial = state.libraryItem.isSingleVersionLocked,
                    fileSize = if (state.libraryItem.hasMultipleVersions) null else state.libraryItem.firstVersion.pdfSize,
                    onClick = {
                        state.libraryItem.latestReadyVersion?.let { version ->
                            navController.navigate(
                                Screen.documentRoute(state.libraryItem.document.id, version.id)
                            ) {
                                // keep the library on the back stack
                                popUpTo("library") {
                                    // Only the entries above "library" are popped, this details
                                    // screen among them, so back from the document returns to the
                                    // library.
                                    inclusive = false
                                }
                            }
                        }
                    }
                )

                // Versions, contents, purchase and categories push onto the back stack, so back
                // returns here. Download starts the service and stays on this screen.
                ButtonSection(
                    libraryItem = state.libraryItem,
                    showTableOfContent = state.hasToc,

                    onTableOfContentClick = {
                        state.libraryItem.latestReadyVersion?.let { version ->
                            navController.navigate(
                                MainTab.libraryTocRoute(state.libraryItem.document.id, version.id)
                            )
                        }
                    },

                    onDownloadClick = {
                        DownloadService.start(
                            context,
                            state.libraryItem.document.id,
                            state.libraryItem.firstVersion.id
                        )
                    },

                    onVersionsClick = {
                        navController.navigate(
                            MainTab.libraryVersionsListRoute(state.libraryItem.document.id, state.libraryItem.firstVersion.id)
                        )
                    },

                    onCartClick = {
                        navController.navigate(Screen.purchaseRoute(state.libraryItem.firstVersion.id))
                    },

                    onCategoriesClick = {
                        navController.navigate(MainTab.libraryCategoryDetailsRoute(state.libraryItem.document.id))
                    },

                    onDeleteClick = {
                        showDeleteDialog.value = true
                    }
                )

                // The content section comes after the buttons, so users reach it by scrolling.
                ContentSection(libraryItem = state.libraryItem)
            }
        }
    } ?: Box(modifier = modifier)
}
