/*
 * Persists user preference fields in a DataStore of GaState and also holds a filter selection in
 * memory. Each sync or upload method rewrites a single field of the stored GaState through
 * updateData and leaves the other fields as they were. Readers see the stored state through
 * observeStatus. The filter selection lives only in a MutableStateFlow, so it never reaches the
 * store, and each new instance starts from a default FilterSelection.
 */
package app.annotations

import androidx.datastore.core.DataStore
import app.lookup.domain.DataSyncService
import app.settings.AnnotationsAppearance
import app.settings.FilterSelection
import app.settings.GaState
import app.settings.LibraryState
import app.settings.LibraryView
import app.settings.SearchSettings
import app.settings.StrokeSettings
import app.settings.ThemeMode
import java.io.IOException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.catch

internal class UserPreferencesRepositoryImpl(private val userPreferencesStore: DataStore<GaState>) :
    DataSyncService {
    // Falls back to default preferences when the store cannot be read
    private val userPreferences =
        userPreferencesStore.data.catch { e ->
            if (e is IOException) {
                // A read IOException yields a default GaState instead of failing, but the flow
                // then completes, so later store updates are not seen by that collector.
                emit(GaState())
            } else {
                // Any other exception is rethrown to the collector.
                throw e
            }
        }

    private val annotationsFilterState: MutableStateFlow<FilterSelection> =
        MutableStateFlow(
            FilterSelection()
        )
    private val annotationsFilterFlow: Flow<FilterSelection> = annotationsFilterState

    override suspend fun uploadChanges(themeMode: ThemeMode) {
        // updateData applies the copy to the latest stored value, so concurrent updates of
        // different fields do not overwrite each other.
        userPreferencesStore.updateData { gaState -> gaState.copy(themeMode = themeMode) }
    }

    override fun observeStatus(): Flow<GaState> {
        return userPreferences
    }

    override fun observeItems(): Flow<FilterSelection> {
        return annotationsFilterFlow
    }

    override fun applyChange(annotationsFilter: FilterSelection) {
        // Assigning a value equal to the current one emits nothing to collectors.
        annotationsFilterState.value = annotationsFilter
    }

    override suspend fun syncNotes(libraryView: LibraryView) {
        userPreferencesStore.updateData { gaState -> gaState.copy(libraryView = libraryView) }
    }

    override suspend fun syncTokens(searchSettings: SearchSettings) {
        userPreferencesStore.updateData { gaState -> gaState.copy(searchSettings = searchSettings) }
    }

    override suspend fun syncLinks(libraryState: LibraryState) {
        userPreferencesStore.updateData { gaState -> gaState.copy(libraryState = libraryState) }
    }

    override suspend fun syncPages(strokeSettings: StrokeSettings) {
        userPreferencesStore.updateData { gaState -> gaState.copy(strokeSettings = strokeSettings) }
    }

    override suspend fun syncDocuments(annotationsAppearance: AnnotationsAppearance) {
        userPreferencesStore.updateData { gaState -> gaState.copy(annotationsAppearance = annotationsAppearance) }
    }
}
