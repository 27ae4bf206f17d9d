/*
 * Holds the library item plus a flag telling the screen whether to offer its table of contents.
 */
package publicationdetails

import app.library.LibraryItem

data class PublicationDetailsState(
    val libraryItem: LibraryItem,
    val hasToc: Boolean
)
