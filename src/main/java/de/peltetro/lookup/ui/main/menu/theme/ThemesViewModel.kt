/*
 * Bridges the preference use cases to the theme screen. themeMode mirrors the stored preference,
 * and select writes a new one, whose change then comes back through themeMode.
 */
package de.peltetro.lookup.ui.main.menu.theme

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.settings.ThemeMode
import app.usecase.ObservePreferencesUseCase
import app.usecase.UpdatePreferencesUseCase
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * The theme the reader chose, kept in the preferences (MainActivity applies it).
 */
@HiltViewModel
class ThemesViewModel @Inject constructor(
    observePreferencesUseCase: ObservePreferencesUseCase,
    private val updatePreferencesUseCase: UpdatePreferencesUseCase,
) : ViewModel() {

    /**
     * Started eagerly, so collection runs from construction on; null here means not yet read, not
     * a missing choice.
     */
    val themeMode: StateFlow<ThemeMode?> = observePreferencesUseCase.observe()
        .map { it.themeMode }
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    fun select(themeMode: ThemeMode) {
        // The write runs in viewModelScope, so it is tied to the model's lifetime rather than to
        // the screen's.
        viewModelScope.launch {
            updatePreferencesUseCase.updatePreferences(themeMode)
        }
    }
}
