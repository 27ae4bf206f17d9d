/*
 * Summarizes the downloads of several document versions, each paired with its progress, into the
 * version to feature and the number still active.
 */
package app.library

import app.model.DocumentItem
import app.model.DownloadProgress
import app.model.ExtendedLoadingStatus

data class DownloadState(
	private val versionsLoadingInfo: List<Pair<DocumentItem, DownloadProgress>>
) {
	/**
	 * Recomputed on each read; when several versions are in progress, the first one in list order
	 * wins.
	 */
	val preferredVersion: Pair<DocumentItem, DownloadProgress>? get() {
		val downloadingVersion = versionsLoadingInfo
			.firstOrNull { it.first.status == ExtendedLoadingStatus.InProgressStatus }
		if (downloadingVersion != null) return downloadingVersion
		// otherwise the not yet loaded version with the highest rank, or null
		return versionsLoadingInfo
			.filterNot { it.first.status == ExtendedLoadingStatus.LoadedStatus }
			.maxByOrNull { it.second.rank }
	}

	/**
	 * Computed once at construction; failed versions count as active alongside queued, running and
	 * paused ones.
	 */
	val activeCount: Int = versionsLoadingInfo.count { it.first.status == ExtendedLoadingStatus.InProgressStatus
		|| it.first.status == ExtendedLoadingStatus.QueuedStatus
		|| it.first.status == ExtendedLoadingStatus.PausedStatus
		|| it.first.status is ExtendedLoadingStatus.ErrorStatus
	}
}
