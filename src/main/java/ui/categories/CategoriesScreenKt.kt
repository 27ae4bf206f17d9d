/*
 * Shows the user's categories from the view model's state, drawing only an empty Box until that
 * state is non-null. A non-empty list gets a create action in the top bar and one row per
 * category, while an empty list shows a widget that leads to the same create route. All rows share
 * one remembered selection, and each row's rename, delete and check actions call straight into the
 * view model. Errors in the state appear in a dismissible dialog.
 */
package ui.categories

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import app.model.Category2 as Category
import app.ui.categories.CategoryItem
import app.ui.categories.EmptyWidget
import de.peltetro.lookup.MainTab
import de.peltetro.lookup.ui.main.menu.categories.CategoriesViewModel
import de.peltetro.lookup.ui.util.collectAsState
import de.peltetro.lookup.ui.util.errorMessage
import de.peltetro.physician.R
import dialogs.ErrorDialog
import widget.HorizontalDivider
import widgets.ActionButton
import components.ScreenScaffold
import components.TopBar

@Composable
fun CategoriesScreen(
    modifier: Modifier = Modifier,
    navController: NavController,
    showNavigateUp: Boolean = true,
    model: CategoriesViewModel = hiltViewModel()
) {
    val state: CategoriesState? by model.state.collectAsState()
    state?.let {
        ScreenScaffold(
            modifier = modifier,
            topBar = {
                TopBar(
                    title = stringResource(R.string.user_categories_title),
                    actions = if (it.categories.isEmpty()) {
                        emptyList()
                    } else {
                        listOf<@Composable () -> Unit>({
                            ActionButton(painterResource(R.drawable.ic_add), text = stringResource(R.string.common_create)) { navController.onCreateCategoryClick() }
                        })
                    },
                    onNavigateUp = if (showNavigateUp) {
                        { navController.navigateUp() }
                    } else null
                )
            }
        ) {
            if (it.categories.isEmpty()) {
                EmptyWidget { navController.onCreateCategoryClick() }
            } else {
                // The selection lives above the LazyColumn so every row reads the same value,
                // which means at most one category is selected at a time. It is forgotten when the
                // list becomes empty and this branch leaves composition.
                var selectedCategory: Category? by remember {
                    mutableStateOf<Category?>(null)
                }

                LazyColumn {
                    // Rows are keyed by category id, so a row's state follows its category when
                    // the list reorders or items are removed.
                    items(it.categories.size, key = { i -> it.categories[i].id.value }) { index ->
                        val category = it.categories[index]

                        fun openCategory() {
                            navController.navigate(MainTab.menuCategoryRoute(category.id.value))
                        }

                        val selected = selectedCategory

                        fun select() {
                            selectedCategory = category
                        }

                        fun unselect() {
                            // This clears the selection only when this row is the selected one, so
                            // unselecting a stale row never drops another row's selection.
                            if (selectedCategory == category) selectedCategory = null
                        }

                        fun rename(newName: String) {
                            // Surrounding whitespace is stripped before the model sees the name,
                            // so "  Work " is saved as "Work".
                            model.renameCategory(category, newName.trim())
                        }

                        fun delete() {
                            model.deleteCategory(category)
                        }

                        CategoryItem(
                            category = category,
                            openCategory = if (model.documentId == null) {
                                ::openCategory
                            } else null,
                            selected = selected,
                            select = ::select,
                            unselect = ::unselect,
                            onRename = ::rename,
                            onDelete = ::delete,
                            checkable = it.documentCategoriesIds?.contains(category.id.value),
                            onCheckedChange = {
                                model.setCategoryChecked(category, it)
                            }
                        )

                        HorizontalDivider()
                    }
                }
            }
            // The dialog is drawn on every composition while the state holds an error. Dismissing
            // it calls consumeError on the model.
            it.error?.let {
                ErrorDialog(
                    message = errorMessage(it),
                    onDismissAction = { model.consumeError() }
                )
            }
        }
    } ?: Box(modifier)
}

// Opens the create-category route of the section whose destination is currently shown.
private fun NavController.onCreateCategoryClick() {
    // The route is matched by substring. A route containing "menu" leads to the menu create route,
    // and one containing "library" leads to the library create route. With neither, nothing
    // happens.
    if (currentDestination?.route?.contains("menu") == true) {
        navigate("menu/categories/create")
    }

    if (currentDestination?.route?.contains("library") == true) {
        navigate("library/details/categories/create")
    }
}
