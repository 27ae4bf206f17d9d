/*
 * Shows a filter screen where the user picks library categories by checkbox, split into
 * collapsible publisher and personal sections. The view model's observed state supplies both
 * category lists and the current selected ids. Each checkbox change builds a complete new id list
 * and hands it back to the view model. The top bar offers a back action and a clear-all action
 * that resets the selection.
 */
package de.peltetro.lookup.ui.main.library.filter.categories

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import components.ScreenScaffold
import components.TopBar
import components.TopBarIcon
import components.TopBarTextButton
import components.checkboxItem
import components.collapsibleHeader
import de.peltetro.lookup.ui.util.observeAsState
import de.peltetro.physician.R
import app.model.Category2

@Composable
fun LibraryCategoriesFilterScreen(
    modifier: Modifier = Modifier,
    model: LibraryCategoriesFilterViewModel = hiltViewModel(),
    navController: NavController
) {
    // The observed value can be null until the view model's state first emits, and the list stays
    // empty until then.
    val state = model.state().observeAsState()
    ScreenScaffold(
        modifier = modifier,
        topBar = {
            TopBar(
                title = stringResource(R.string.library_categories_filter_title),
                navigationIcons = listOf<@Composable () -> Unit>({
                    TopBarIcon(R.drawable.ic_back) { navController.popBackStack() }
                }),
                actionIcons = listOf<@Composable () -> Unit>({
                    // Clear-all clears the selection and leaves the screen in one tap, without a
                    // separate confirmation step.
                    TopBarTextButton(
                        text = stringResource(R.string.library_categories_filter_clear_all),
                        onClick = {
                            model.clearSelection()
                            navController.popBackStack()
                        }
                    )
                })
            )
        }
    ) {
        // Both category sections start collapsed
        val publisherCategoriesExpanded = remember { mutableStateOf(false) }
        val personalCategoriesExpanded = remember { mutableStateOf(false) }
        LazyColumn(modifier = Modifier.fillMaxWidth()) {
            val categories = state.value
            // Headers are also withheld while the state is null, so the user never sees sections
            // without data behind them.
            if (categories != null) {
                collapsibleHeader(
                    key = "header-publisher",
                    title = R.string.library_categories_publisher_categories_header,
                    expanded = publisherCategoriesExpanded
                )
                // Items are emitted only while the section is expanded, so tapping the header
                // flips the flag and recomposition adds or removes the rows.
                if(publisherCategoriesExpanded.value) {
                    buildCategoriesList(
                        categories = categories.publisherCategories,
                        selectedIds = categories.selectedIds,
                        onSelectionChange = { model.setSelectedIds(*it.toLongArray()) }
                    )
                }
                collapsibleHeader(
                    key = "header-personal",
                    title = R.string.library_categories_perosnal_categories_header,
                    expanded = personalCategoriesExpanded
                )
                if(personalCategoriesExpanded.value) {
                    buildCategoriesList(
                        categories = categories.personalCategories,
                        selectedIds = categories.selectedIds,
                        onSelectionChange = { model.setSelectedIds(*it.toLongArray()) }
                    )
                }
            }
        }
    }
}

/**
 * Emits one checkbox row per category, and each row works out the next selection from the ids
 * given at composition time.
 */
private fun LazyListScope.buildCategoriesList(
    categories: List<Category2>,
    selectedIds: List<Long>,
    onSelectionChange: (List<Long>) -> Unit
) {
    for (category in categories) {
        checkboxItem(
            key = category.id.value.toString(),
            title = { category.name },
            checked = selectedIds.contains(category.id.value),
            onCheckedChange = { checked ->
                val newList = if (checked) {
                    // With selected ids [3, 7], checking id 5 yields [3, 7, 5], while unchecking 7
                    // yields [3].
                    selectedIds + category.id.value
                } else {
                    selectedIds - category.id.value
                }
                onSelectionChange(newList)
            }
        )
    }
}
