package app.library

import app.model.DocumentItem
import app.model.DocumentLinkData
import app.model.ExtendedLoadingStatus

data class LibraryItem(
	val document: DocumentLinkData,
	val versions: List<DocumentItem>,
) : Comparable<LibraryItem> {

	companion object LibraryItemFactory {
		/**
		 * A standalone journal keeps only primaryVersion. Otherwise primaryVersion is ignored and
		 * all document versions are used.
		 */
		fun create(document: DocumentLinkData, primaryVersion: DocumentItem): LibraryItem {
			val versions = if (document.isStandaloneJournal()) {
				listOf(primaryVersion)
			} else {
				document.versions
			}
			return LibraryItem(document, versions)
		}
	}

	/**
	 * Throws IllegalArgumentException on an empty list. firstVersion and maxBy below depend on at
	 * least one version.
	 */
	init {
		require(versions.isNotEmpty()) { "LibraryItem must contain at least one DocumentVersion." }
	}

	val isStandalone: Boolean = document.isStandaloneJournal()

	val hasMultipleVersions: Boolean = versions.size > 1

	val firstVersion: DocumentItem = versions.first()
	val latestVersion: DocumentItem = versions.maxBy { it.id }

	val hasAvailableVersion: Boolean = versions.any { it.status == ExtendedLoadingStatus.LoadedStatus }

	val hasPendingVersion: Boolean = versions.any { it.isPending || it.isFailed }

	val latestReadyVersion: DocumentItem? = versions
		.filter { it.status == ExtendedLoadingStatus.LoadedStatus }
		.maxByOrNull { it.id }

	/**
	 * Also true when no version is loaded, because latestReadyVersion is then null.
	 */
	val hasNewerVersion: Boolean =
		hasMultipleVersions && latestVersion != latestReadyVersion

	val isSingleVersionLocked: Boolean = !hasMultipleVersions && firstVersion.isLocked

	/**
	 * The single version can be read (owned or a trial), so it can be downloaded.
	 */
	val isSingleVersionAvailable: Boolean = !hasMultipleVersions && firstVersion.isAvailable

	/**
	 * The single version's download is queued, running, paused or failed.
	 */
	val isDownloading: Boolean = !hasMultipleVersions && (firstVersion.status == ExtendedLoadingStatus.InProgressStatus
		|| firstVersion.status == ExtendedLoadingStatus.QueuedStatus
		|| firstVersion.status == ExtendedLoadingStatus.PausedStatus
		|| firstVersion.status is ExtendedLoadingStatus.ErrorStatus)

	/**
	 * This is a getter, recomputed on each access, unlike the values stored at construction.
	 */
	val isSingleVersionDownloadable: Boolean
		get() = !hasMultipleVersions && firstVersion.isReady && !firstVersion.isPending

	val isSingleVersionPending: Boolean = !hasMultipleVersions && firstVersion.isPendingUpdate

	val title: String = if (hasMultipleVersions) document.title
		else firstVersion.title

	/**
	 * Standalone items share their document id, so the timestamp keeps keys distinct, e.g.
	 * "12-500".
	 */
	val uniqueKey: String = if (isStandalone)
		"${document.id}-${firstVersion.id}"
	else document.id.toString()

	/**
	 * The long-press menu offers deleting the downloaded versions, so it needs one.
	 */
	fun hasContextMenu(): Boolean = hasAvailableVersion

	/**
	 * The negation reverses the combined key order produced by the three selectors.
	 */
	override fun compareTo(other: LibraryItem): Int {
		return -compareValuesBy(this, other, ItemRankKey, ItemTitleKey, ItemVersionKey)
	}
}

/**
 * The version can be bought: a product sells it and the reader does not own it.
 */
private val DocumentItem.isReady: Boolean
	get() = hasProduct && !own

/**
 * The version's download is queued, running or paused; the details show a progress ring in place
 * of the download button.
 */
private val DocumentItem.isPendingUpdate: Boolean
	get() = isPending
