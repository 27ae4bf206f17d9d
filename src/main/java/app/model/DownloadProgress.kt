package app.model

/**
 * Download progress of a queued or loading version: its place in the download queue and the
 * share of its files loaded so far (0 to 1).
 */
data class DownloadProgress(
    val rank: Int,
    val progress: Float
)
