package app.favorites

import app.library.LibraryItem
import app.lookup.domain.DocumentsRepository

/**
 * Stars every version of the item, or takes the star off all of them when each already has it.
 */
suspend fun toggleFavoriteItem(repository: DocumentsRepository, item: LibraryItem) {
    val favorite = !item.versions.all { it.isFavorite }
    repository.deleteDocuments(item.versions.map { it.id }, favorite)
}
