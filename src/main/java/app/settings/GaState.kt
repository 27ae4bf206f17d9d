package app.settings

import kotlinx.serialization.Serializable

/**
 * The user preferences kept in DataStore: theme, library view and filter, search settings, the
 * graphic-annotation brush, the annotations appearance and the default annotation group.
 */
@Serializable
data class GaState(
    val themeMode: ThemeMode = ThemeMode.SYSTEM,
    val libraryView: LibraryView = LibraryView.GRID,
    val searchSettings: SearchSettings = SearchSettings(),
    val libraryState: LibraryState = LibraryState(),
    val strokeSettings: StrokeSettings = StrokeSettings(),
    val annotationsAppearance: AnnotationsAppearance = AnnotationsAppearance.LIST,
    val defaultGroupUuid: String? = null
)
