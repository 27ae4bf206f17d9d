package de.peltetro.lookup.ui.reader

import app.model.DocumentLinkData
import app.model.DocumentVersionExtended
import app.model.FolderData
import app.model.PageLink

/**
 * Represents the state of the reader.
 */
sealed class ReaderState {
    /** The reader is loading. */
    object Loading : ReaderState()

    object Empty : ReaderState()

    /**
     * Data class representing the success state of a reader.
     *
     * @property document The document associated with this reader.
     * @property version The version details of the document.
     * @property versionData The folder data of the version.
     * @property links The map of document links.
     * @property initPage The initial page to display.
     * @property showAnnotations A boolean flag indicating whether annotations should be shown.
     * @property showAnnotationCreationAlertForUnauthorizedUser A boolean flag indicating whether an alert for annotation creation should be shown to an unauthorized user.
     */
    data class Success(
        val document: DocumentLinkData,
        val version: DocumentVersionExtended,
        val versionData: FolderData,
        val links: Map<Int, List<PageLink>>,
        val initPage: Int,
        val showAnnotations: Boolean = true,
        val showAnnotationCreationAlertForUnauthorizedUser: Boolean = false,
    ) : ReaderState() {
        /**
         * Both values are computed once when the state is built; copy() recomputes them from the
         * new version and versionData.
         */
        val pageCount = version.pages.size

        /**
         * Page count comes from the version while the page list comes from versionData, so the two
         * need not have the same size.
         */
        val pages = versionData.pages
    }
}
