/*
 * Immutable list snapshot; filteredItems stays null until a filtered list is supplied.
 */
package app.library

data class ItemsListState(
	val isFiltering: Boolean = false,
	val isCommonFiltersActive: Boolean = false,
	val isCategoriesFiltersActive: Boolean = false,
	val filteredItems: List<LibraryItem>? = null,
	val totalItemsCount: Int = 0
)
