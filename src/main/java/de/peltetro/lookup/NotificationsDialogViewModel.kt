/*
 * Supplies the notification dialog's theme mode as a state flow mapped from the observed
 * preferences.
 */
package de.peltetro.lookup

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.settings.ThemeMode
import app.usecase.ObservePreferencesUseCase
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

/**
 * The notification dialog's theme, as the reader chose it.
 */
@HiltViewModel
class NotificationsDialogViewModel @Inject constructor(
    observePreferencesUseCase: ObservePreferencesUseCase,
) : ViewModel() {

    /**
     * Eager sharing collects from the moment the view model is created; SYSTEM holds until the
     * preferences arrive.
     */
    val themeMode: StateFlow<ThemeMode> = observePreferencesUseCase.observe()
        .map { it.themeMode }
        .stateIn(viewModelScope, SharingStarted.Eagerly, ThemeMode.SYSTEM)
}
