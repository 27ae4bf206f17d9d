/*
 * Names the two card arrangements that LibraryCardWidget can draw.
 */
package library.card

enum class LibraryLayout {
    GRID,
    LIST
}
