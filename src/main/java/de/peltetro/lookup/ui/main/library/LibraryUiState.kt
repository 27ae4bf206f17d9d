package de.peltetro.lookup.ui.main.library

import api.ApiError
import app.library.ItemsListState
import app.settings.LibraryView

/**
 * Which sync runs or is asked for: none, a full sync (the library was invalidated, or the reader
 * asked for it), the sync after the 30-minute interval, or only the annotations once ready.
 */
enum class SyncType {
    Idle,
    Full,
    Auto,
    Ready
}

/**
 * Why the last sync failed: the server's answer about the reader, or the library sync itself.
 */
sealed class SyncError {
    data class Api(val error: ApiError.ErrorCode) : SyncError()
    data object Failed : SyncError()
}

/**
 * What the library tab shows: the view, the query, the running and the asked-for sync, the last
 * sync error, the items and whether covers are being loaded.
 */
data class LibraryUiState(
    val libraryView: LibraryView = LibraryView.GRID,
    val query: String = "",
    val syncType: SyncType = SyncType.Idle,
    val syncError: SyncError? = null,
    val itemsState: ItemsListState = ItemsListState(),
    val requestedSyncType: SyncType = SyncType.Idle,
    val loading: Boolean = false,
)
