/*
 * Binds the library tab, its filters and its category filter to their screens. Each function has
 * the same parameters as the other route functions of this package, and passes on only the
 * modifier and the nav controller.
 */
package de.peltetro.lookup

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import de.peltetro.lookup.ui.main.library.LibraryScreen
import de.peltetro.lookup.ui.main.library.filter.LibraryFiltersScreen
import de.peltetro.lookup.ui.main.library.filter.categories.LibraryCategoriesFilterScreen

/**
 * The library tab's destination.
 */
@Composable
internal fun NavBackStackEntry.LibraryTabScreen(
    modifier: Modifier,
    navController: NavHostController,
    currentBackStackEntryIndex: Int,
) {
    // Any navigation away from the tab goes through the controller handed in here.
    LibraryScreen(modifier = modifier, navController = navController)
}

/**
 * The library filters' destination.
 */
@Composable
internal fun NavBackStackEntry.FiltersScreen(
    modifier: Modifier,
    navController: NavHostController,
    currentBackStackEntryIndex: Int,
) {
    // The filters screen gets the same controller as the tab.
    LibraryFiltersScreen(modifier = modifier, navController = navController)
}

/**
 * The library category filter's destination.
 */
@Composable
internal fun NavBackStackEntry.FilterCategoriesScreen(
    modifier: Modifier,
    navController: NavHostController,
    currentBackStackEntryIndex: Int,
) {
    // The category filter is its own destination, separate from the filters screen's composition.
    LibraryCategoriesFilterScreen(modifier = modifier, navController = navController)
}
