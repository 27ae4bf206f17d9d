/*
 * Maps four navigation destinations to their screens. Each route is a composable extension on the
 * back stack entry with the same parameters, and each passes only the modifier and the nav
 * controller on to its screen.
 */
package de.peltetro.lookup

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import de.peltetro.lookup.ui.main.menu.categories.create.CreateCategoryScreen
import de.peltetro.lookup.ui.main.menu.categories.publications.CategoryPublicationsScreen
import ui.categories.CategoriesScreen

/**
 * The categories of one publication, opened from its details.
 */
@Composable
internal fun NavBackStackEntry.DocumentCategoriesRoute(
    modifier: Modifier,
    navController: NavHostController,
    currentBackStackEntryIndex: Int,
) {
    // Same screen as CategoriesRoute, except that showNavigateUp is set to false here.
    CategoriesScreen(modifier = modifier, navController = navController, showNavigateUp = false)
}

/**
 * The menu's categories.
 */
@Composable
internal fun NavBackStackEntry.CategoriesRoute(
    modifier: Modifier,
    navController: NavHostController,
    currentBackStackEntryIndex: Int,
) {
    // showNavigateUp keeps the default of CategoriesScreen.
    CategoriesScreen(modifier = modifier, navController = navController)
}

/**
 * The publications of one category.
 */
@Composable
internal fun NavBackStackEntry.CategoryRoute(
    modifier: Modifier,
    navController: NavHostController,
    currentBackStackEntryIndex: Int,
) {
    CategoryPublicationsScreen(modifier = modifier, navController = navController)
}

/**
 * Creating a category, from the menu or from a publication's categories.
 */
@Composable
internal fun NavBackStackEntry.CreateCategoryRoute(
    modifier: Modifier,
    navController: NavHostController,
    currentBackStackEntryIndex: Int,
) {
    CreateCategoryScreen(modifier = modifier, navController = navController)
}
