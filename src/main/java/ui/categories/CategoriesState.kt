/*
 * Holds the category list, a pending error and the checked category ids.
 */
package ui.categories

import app.model.Category2 as Category
import api.ApiError

data class CategoriesState(
    val categories: List<Category>,
    val error: ApiError?,
    val documentCategoriesIds: List<Long>?
)
