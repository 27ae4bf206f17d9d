/*
 * Shows one category's publications as library cards in a list, with the category name as the
 * title. The category, the items and the covers-loading flag come from three separate state flows.
 * A card opens the versions list of its publication.
 */
package de.peltetro.lookup.ui.main.menu.categories.publications

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import app.library.isLoaded
import components.ScreenScaffold
import components.TopBar
import de.peltetro.lookup.MainTab
import de.peltetro.lookup.ui.util.collectAsState
import de.peltetro.physician.R
import library.card.LibraryCardWidget
import library.card.LibraryLayout

/**
 * The publications of one category, as a plain list of library cards under the category's name.
 */
@Composable
fun CategoryPublicationsScreen(
    modifier: Modifier = Modifier,
    navController: NavController,
    model: CategoryPublicationsViewModel = hiltViewModel(),
) {
    val category by model.category.collectAsState()
    val items by model.items.collectAsState()
    val coversLoading by model.coversLoading.collectAsState()
    // The title is null until the category is read.
    ScreenScaffold(
        modifier = modifier,
        topBar = { TopBar(title = category?.name, onNavigateUp = { navController.navigateUp() }) },
    ) {
        LazyColumn(verticalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.space_small))) {
            // Cards are keyed by each item's uniqueKey, so that key must not repeat within the
            // list.
            items(items.size, key = { items[it].uniqueKey }) { index ->
                val item = items[index]
                // A card shows loading only while covers are being fetched and its own item is not
                // loaded yet. A tap opens the versions list at the item's first version.
                LibraryCardWidget(
                    libraryItem = item,
                    isLoading = coversLoading && !item.isLoaded,
                    onClick = {
                        navController.navigate(MainTab.libraryVersionsListRoute(item.document.id, item.versions.first().id))
                    },
                    layout = LibraryLayout.LIST,
                )
            }
        }
    }
}
