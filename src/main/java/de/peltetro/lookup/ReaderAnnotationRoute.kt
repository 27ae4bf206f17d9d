/*
 * Routes the reader's annotation-attachments destination to its screen; unlike the library routes,
 * it takes no modifier and passes only the nav controller.
 */
package de.peltetro.lookup

import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import de.peltetro.lookup.ui.reader.content.tabs.annotations.attachments.AttachmentsScreen

/**
 * The attachments of one annotation of a version.
 */
@Composable
internal fun NavBackStackEntry.ReaderAnnotationRoute(navController: NavHostController) {
    AttachmentsScreen(navController = navController)
}
