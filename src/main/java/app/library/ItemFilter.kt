package app.library

import app.model.CoverLoadingStatus
import app.model.DocumentItem
import app.model.DocumentLinkData
import app.model.VersionType as DocumentType
import app.model.ExtendedLoadingStatus
import app.settings.LibraryFilter
import app.settings.LibraryState
import app.settings.SortOrder
import de.peltetro.lookup.ui.util.LabelFormatter
import de.peltetro.lookup.ui.util.coverUrl

/**
 * A standalone journal is a journal that is neither numbered nor has a volume; it is shown as one library item per version.
 */
internal fun DocumentLinkData.isStandaloneJournal(): Boolean =
    type == DocumentType.JOURNAL && !isNumbered && !hasVolume

/**
 * Filter library items according to the current filter / sort / query state.
 */
fun filterItems(
    items: List<LibraryItem>,
    filterPrefs: LibraryState,
    filterQuery: String
): List<LibraryItem> {
    return items
        .filter { item ->
            val statusFilter = when (filterPrefs.filter) {
                // Every option except ALL keeps an item when at least one of its versions meets
                // the condition.
                LibraryFilter.ALL -> true
                LibraryFilter.AVAILABLE -> item.versions.any { it.isAvailable }
                LibraryFilter.DOWNLOADED -> item.versions.any { it.status == ExtendedLoadingStatus.LoadedStatus }
                LibraryFilter.FAVORITES -> item.versions.any { it.isFavorite }
            }

            // An empty format or collection selection puts no limit on the item. Otherwise a version
            // must have a selected format, and the document must share at least one collection
            // with the selection.
            statusFilter &&
                (filterPrefs.formats.isEmpty() ||
                    item.versions.any { v -> filterPrefs.formats.any { it.name.equals(v.extension, ignoreCase = true) } }) &&
                (filterPrefs.categories.isEmpty() ||
                    item.document.collections.intersect(filterPrefs.categories.toSet()).isNotEmpty())
        }
        .filter { it.matchesQuery(filterQuery) }
        .sortedWith { lhs, rhs ->
            when (filterPrefs.sortOrder) {
                SortOrder.DEFAULT -> lhs.compareTo(rhs)
                SortOrder.TILE_ASC -> lhs.title.compareTo(rhs.title, ignoreCase = true)
                // Negating the comparison reverses the order. Equal titles compare as 0 either
                // way, and sortedWith is stable, so they keep their filtered order.
                SortOrder.TITLE_DESC -> -(lhs.title.compareTo(rhs.title, ignoreCase = true))
            }
        }
}

/**
 * Journals always report null authors.
 */
val DocumentLinkData.nonJournalAuthors: String?
    get() = if (type == DocumentType.JOURNAL) null else authors

/**
 * Flattens a list of [DocumentLinkData] into a list of [LibraryItem]s:
 *  - Standalone journals become one [LibraryItem] per document version
 *  - Other documents become a single [LibraryItem] holding all their versions
 */
fun flattenDocuments(documents: List<DocumentLinkData>): List<LibraryItem> =
    documents
        .filter { it.versions.isNotEmpty() }
        .flatMap { document ->
            if (document.isStandaloneJournal()) {
                // Documents without versions were dropped above, so every item holds at least one
                // version. Here each journal version gets its own one-element item.
                document.versions.map { version ->
                    LibraryItem(document = document, versions = listOf(version))
                }
            } else {
                listOf(LibraryItem(document = document, versions = document.versions))
            }
        }

val LibraryItem.displayLabel: String
    get() =
        if (isStandalone) LabelFormatter.formatItem(firstVersion)
        else LabelFormatter.formatDocument(document)

/**
 * The cover of a standalone item is its version's, any other item shows the document's cover.
 */
val LibraryItem.coverUrl: String?
    get() = if (isStandalone) firstVersion.coverUrl() else document.coverUrl()

val LibraryItem.description: String?
    get() = if (isStandalone) firstVersion.description else document.description

/**
 * Only standalone items carry an edition; others return null.
 */
val LibraryItem.edition: String?
    get() = if (isStandalone) firstVersion.edition else null

val LibraryItem.title: String
    get() = if (isStandalone) firstVersion.title else document.title

val LibraryItem.isLoaded: Boolean
    get() =
        if (isStandalone) firstVersion.coverLoadingStatus == CoverLoadingStatus.LOADED
        else document.coverLoadingStatus == CoverLoadingStatus.LOADED

/**
 * A null field never matches. An empty query matches every non-null field, because any string
 * contains the empty string.
 */
private fun <T> T.matchesAnyField(
    filterQuery: String,
    vararg property: T.() -> String?
): Boolean = property.any { field ->
    field()?.contains(filterQuery, ignoreCase = true) == true
}


/**
 * An item matches if the document or at least one of its versions has a field containing the
 * query, ignoring case.
 */
fun LibraryItem.matchesQuery(filterQuery: String): Boolean {
    return document.matchesAnyField(
        filterQuery,
        DocumentLinkData::title,
        DocumentLinkData::titleShort,
        DocumentLinkData::authors,
        DocumentLinkData::isbn,
        DocumentLinkData::description
    ) || versions.any {
        it.matchesAnyField(
            filterQuery,
            DocumentItem::edition,
            DocumentItem::editionShort,
            DocumentItem::description,
            DocumentItem::titleShort,
            DocumentItem::subtitle,
            DocumentItem::isbn,
            DocumentItem::authors
        )
    }
}
