package app.model

/**
 * Download state of a stored file (cover, page or media file).
 */
enum class CoverLoadingStatus {
    NONE,
    IN_PROGRESS,
    LOADED
}
