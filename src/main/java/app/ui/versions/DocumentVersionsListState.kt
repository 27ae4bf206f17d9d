/*
 * Derives the display data for one library item's versions when the object is constructed: the
 * title, the versions in descending id order, and whether any version has LoadedStatus.
 */
package app.ui.versions

import app.library.LibraryItem
import app.model.DocumentItem
import app.model.ExtendedLoadingStatus

data class DocumentVersionsListState(val libraryItem: LibraryItem) {
    internal val title = libraryItem.document.title

    internal val sortedVersions =
        libraryItem.versions.sortedWith(VersionDateComparator())

    /**
     * This is false for an empty version list.
     */
    internal val hasInactiveVersion =
        libraryItem.versions.any { it.status == ExtendedLoadingStatus.LoadedStatus }

    // Newest versions first
    class VersionDateComparator : Comparator<DocumentItem> {
        override fun compare(o1: DocumentItem, o2: DocumentItem): Int {
            // The swapped arguments sort ids 3 and 7 as 7 then 3. The ordering uses the id, not a
            // date.
            return compareValues(o2.id, o1.id)
        }
    }

}
