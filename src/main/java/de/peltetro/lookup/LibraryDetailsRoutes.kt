/*
 * Maps the library's detail destinations to their screens. Each extension on the back-stack entry
 * passes only the modifier and the nav controller to one screen composable, so any later
 * navigation from these screens goes through that controller. Two of the five routes, the
 * library's downloads and the menu's download manager, render the same downloads screen, so a
 * change to that screen shows under both routes. All five share one parameter list, so they can be
 * called alike.
 */
package de.peltetro.lookup

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import app.ui.versions.DocumentVersionsScreen
import de.peltetro.lookup.ui.main.library.downloads.LibraryDownloadsScreen
import de.peltetro.lookup.ui.main.library.details.toc.TableOfContentScreen
import publicationdetails.PublicationDetailsScreen

/**
 * The library's downloads destination (library/downloads).
 */
@Composable
internal fun NavBackStackEntry.DownloadsScreen(
    modifier: Modifier,
    navController: NavHostController,
    currentBackStackEntryIndex: Int,
) {
    // Only the modifier and the controller are passed; this route has no arguments of its own.
    LibraryDownloadsScreen(modifier = modifier, navController = navController)
}

/**
 * The menu's download manager (menu/downloadManager): the same downloads screen.
 */
@Composable
internal fun NavBackStackEntry.DownloadManagerRoute(
    modifier: Modifier,
    navController: NavHostController,
    currentBackStackEntryIndex: Int,
) {
    // This is the same screen as DownloadsScreen, reached from the menu instead of the library.
    LibraryDownloadsScreen(modifier = modifier, navController = navController)
}

/**
 * The versions of a publication (library/versionsList/{document_id}/{version_id}).
 */
@Composable
internal fun NavBackStackEntry.VersionsListRoute(
    modifier: Modifier,
    navController: NavHostController,
    currentBackStackEntryIndex: Int,
) {
    // The route's document_id and version_id are not passed here; the screen gets only the
    // modifier and the controller.
    DocumentVersionsScreen(modifier = modifier, navController = navController)
}

/**
 * The details of a publication (library/details/{document_id}?version={version_id}).
 */
@Composable
internal fun NavBackStackEntry.DocumentDetailsRoute(
    modifier: Modifier,
    navController: NavHostController,
    currentBackStackEntryIndex: Int,
) {
    // As with the versions list, the document and version arguments are not handed over in this
    // call.
    PublicationDetailsScreen(modifier = modifier, navController = navController)
}

/**
 * The table of contents of a publication's version (library/details/toc/{document_id}/{version_id}).
 */
@Composable
internal fun NavBackStackEntry.TableOfContentsRoute(
    modifier: Modifier,
    navController: NavHostController,
    currentBackStackEntryIndex: Int,
) {
    // The TOC route carries both ids, but this call passes only the modifier and controller.
    TableOfContentScreen(modifier = modifier, navController = navController)
}
