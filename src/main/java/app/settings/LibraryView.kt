package app.settings

import kotlinx.serialization.Serializable

/**
 * How the library shows its items: as a list or as a grid of covers.
 */
@Serializable
enum class LibraryView {
    LIST,
    GRID
}
