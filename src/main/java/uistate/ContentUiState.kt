package uistate

import app.model.DocumentLinkData
import app.model.DocumentVersionExtended
import app.model.FolderData
import app.model.VersionType
import app.settings.AnnotationsAppearance

/**
 * The document, version and version data (pages, table of contents) the contents screen shows.
 */
data class DocumentData(
    val document: DocumentLinkData,
    val version: DocumentVersionExtended,
    val versionData: FolderData?,
)

/** The overview shows all pages, or only the pages changed since the previous version. */
enum class OverviewMode { ALL, DIFF }

/** Whether the changed-pages toggle is offered, and the mode the overview shows. */
data class OverviewState(
    val isToggleAvailable: Boolean,
    val mode: OverviewMode,
)

/**
 * The state of the contents screen: the document and version, their version data, the
 * annotations' appearance, the overview mode, and whether an annotation filter is active.
 */
data class UiState(
    val document: DocumentLinkData,
    val version: DocumentVersionExtended,
    val versionData: FolderData?,
    val appearance: AnnotationsAppearance,
    val overviewState: OverviewState,
    val hasAnnotationFilters: Boolean,
) {
    /** The TOC tab shows only when the version has a table of contents. */
    val hasToc: Boolean get() = !versionData?.contents.isNullOrEmpty()

    val pageCount: Int get() = version.pages.size
}

/**
 * Whether a version of this type offers its changed pages. No version's page info carries
 * which pages changed, so none does.
 */
fun VersionType.isDownloadable(): Boolean = false
