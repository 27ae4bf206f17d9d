package ui.list

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.navigation.NavController
import app.model.DeepLinkResult
import de.peltetro.lookup.MainScreenViewModel
import de.peltetro.lookup.MainTab
import de.peltetro.lookup.ui.util.collectAsStateWithLifecycle

/**
 * Opens what a deep link points to once it can be opened: a version in the reader (at the linked
 * page), a document's details, or a shared annotation folder.
 */
@Composable
fun MainScreenEffects(model: MainScreenViewModel, navController: NavController) {
    val link by model.links.collectAsStateWithLifecycle()
    LaunchedEffect(link) {
        val route = when (val current = link) {
            is DeepLinkResult.DocumentLink -> when {
                current.accessStatus != null || current.documentEid == null -> null
                current.documentFirstFileEid != null -> MainTab.readerWithOptionsRoute(
                    documentId = current.documentEid,
                    versionId = current.documentFirstFileEid,
                    // The link counts pages from 1, the reader from 0.
                    currentPage = current.documentPage?.minus(1),
                )
                else -> MainTab.libraryDetailsRoute(current.documentEid, NO_VERSION)
            }
            is DeepLinkResult.AnnotationsFolderLink ->
                if (current.accessStatus == null) MainTab.annotationFoldersRoute(current.annotationFolderEid) else null
            null -> return@LaunchedEffect
        }
        route?.let { navController.navigate(it) }
        model.onLinkHandled()
    }
}

/**
 * The bottom tab bar spans the width of the screen.
 */
fun Modifier.tabBarStyle(): Modifier = fillMaxWidth()

/** The version argument of the details route when the link names none. */
private const val NO_VERSION = -1L
