package app.settings

import app.dto.DocumentFormat
import kotlinx.serialization.Serializable

/**
 * The stored library filter: which items to show ([filter], [formats], [categories]) and in
 * which order. Empty lists set no limit.
 */
@Serializable
data class LibraryState(
    val filter: LibraryFilter = LibraryFilter.ALL,
    val formats: List<DocumentFormat> = emptyList(),
    val categories: List<Long> = emptyList(),
    val sortOrder: SortOrder = SortOrder.DEFAULT
) {
    /**
     * True when the status or format filter limits the items.
     */
    val commonFiltersActive: Boolean
        get() = filter != LibraryFilter.ALL || formats.isNotEmpty()

    /**
     * True when categories are selected.
     */
    val categoriesFiltersActive: Boolean
        get() = categories.isNotEmpty()

    /**
     * True when any filter limits the items.
     */
    val filtering: Boolean
        get() = commonFiltersActive || categoriesFiltersActive
}

/**
 * Which library items pass the status filter.
 */
@Serializable
enum class LibraryFilter {
    ALL,
    AVAILABLE,
    DOWNLOADED,
    FAVORITES
}

/**
 * Order of the library items: the default ranking, or by title ascending or descending.
 */
@Serializable
enum class SortOrder {
    DEFAULT,
    TILE_ASC,
    TITLE_DESC
}
