/*
 * Declares a sync service whose calls each take one settings-type envelope: five suspending sync
 * or upload calls, one non-suspending change, and two streams for status and items.
 */
package app.lookup.domain

import app.settings.AnnotationsAppearance
import app.settings.FilterSelection
import app.settings.GaState
import app.settings.LibraryState
import app.settings.LibraryView
import app.settings.SearchSettings
import app.settings.StrokeSettings
import app.settings.ThemeMode
import kotlinx.coroutines.flow.Flow

interface DataSyncService {
    suspend fun syncDocuments(envelope: AnnotationsAppearance)
    suspend fun syncPages(envelope: StrokeSettings)
    suspend fun syncLinks(envelope: LibraryState)
    suspend fun syncNotes(envelope: LibraryView)
    suspend fun syncTokens(envelope: SearchSettings)
    suspend fun uploadChanges(envelope: ThemeMode)
    /**
     * Unlike the other writes, applyChange does not suspend; its envelope type is the one
     * observeItems emits.
     */
    fun applyChange(envelope: FilterSelection)
    fun observeStatus(): Flow<GaState>
    fun observeItems(): Flow<FilterSelection>
}
