package ui.list

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavController
import app.model.AccessStatus
import app.model.DeepLinkResult
import de.peltetro.lookup.MainScreenViewModel
import de.peltetro.lookup.MainTab
import de.peltetro.lookup.ui.util.collectAsStateWithLifecycle
import de.peltetro.lookup.ui.util.errorMessage
import de.peltetro.physician.R
import dialogs.ErrorDialog
import dialogs.InfoDialog

/**
 * Opens what a deep link points to once it can be opened: a version in the reader (at the linked
 * page), a document's details (also of one the reader may get but not open yet), or a shared
 * annotation folder; a link that opens nothing says why.
 */
@Composable
fun MainScreenEffects(model: MainScreenViewModel, navController: NavController) {
    val link by model.links.collectAsStateWithLifecycle()
    // The status of a link that opened nothing, until its dialog is closed.
    var refused by remember { mutableStateOf<AccessStatus?>(null) }
    LaunchedEffect(link) {
        val route = when (val current = link) {
            is DeepLinkResult.DocumentLink -> when {
                current.accessStatus !in OPENING_STATUSES || current.documentEid == null -> null
                current.accessStatus == null && current.documentFirstFileEid != null -> MainTab.readerWithOptionsRoute(
                    documentId = current.documentEid,
                    versionId = current.documentFirstFileEid,
                    // The link counts pages from 1, the reader from 0.
                    currentPage = current.documentPage?.minus(1),
                )
                // A document the reader may get: its details at the linked version, where download or purchase act.
                else -> MainTab.libraryDetailsRoute(current.documentEid, current.documentFirstFileEid ?: NO_VERSION)
            }
            is DeepLinkResult.AnnotationsFolderLink ->
                if (current.accessStatus == null) MainTab.annotationFoldersRoute(current.annotationFolderEid) else null
            null -> return@LaunchedEffect
        }
        if (route == null) refused = link?.accessStatus
        route?.let { navController.navigate(it) }
        model.onLinkHandled()
    }
    when (val status = refused) {
        null -> Unit
        AccessStatus.Unknown, AccessStatus.Invalid ->
            InfoDialog(stringResource(R.string.reader_page_not_available), onDismiss = { refused = null })
        else -> ErrorDialog(
            message = ((status as? AccessStatus.Failed)?.error ?: (status as? AccessStatus.Denied)?.error)?.let { errorMessage(it) },
            onDismiss = { refused = null },
        )
    }
}

/**
 * The bottom tab bar spans the width of the screen.
 */
fun Modifier.tabBarStyle(): Modifier = fillMaxWidth()

/** The version argument of the details route when the link names none. */
private const val NO_VERSION = -1L

/**
 * The statuses of a link that opens something: none (the reader) and those of a document the
 * reader may get (its details).
 */
private val OPENING_STATUSES = listOf(null, AccessStatus.Owned, AccessStatus.Trial, AccessStatus.Locked, AccessStatus.Pending)
