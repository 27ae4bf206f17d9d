package reference

import app.library.LibraryItem

/**
 * The bibliographic reference of a publication that its details share: the authors, title,
 * edition, publisher and ISBN of its first version, those that are given, separated by commas.
 */
fun formatReference(libraryItem: LibraryItem): String {
    val version = libraryItem.firstVersion
    return listOf(version.authors, libraryItem.title, version.edition, version.publisherName, version.isbn?.let { "ISBN $it" })
        .filterNot { it.isNullOrBlank() }
        .joinToString(", ")
}
