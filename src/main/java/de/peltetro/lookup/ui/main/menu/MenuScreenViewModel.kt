/*
 * Exposes a boolean for whether to show a rate-us prompt, derived from a settings flow, and
 * records through the settings repository that the prompt was shown. The flag is collected eagerly
 * for the view model's lifetime. It stays false until the repository emits true; a null or false
 * value gives false.
 */
package de.peltetro.lookup.ui.main.menu

import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.lookup.domain.AnalyticsEvent
import app.lookup.domain.SettingsRepository
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class MenuScreenViewModel @Inject constructor(
    private val appStateRepository: SettingsRepository
) : ViewModel() {

    /**
     * Whether the rate-us prompt is due (the settings' rate-us flow).
     */
    val showRateUs: StateFlow<Boolean> = appStateRepository.observeNotificationsEnabled()
        .map { it == true }
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    fun setRateUsShown() {
        viewModelScope.launch {
            // RATE_US_SHOWN is passed to setLanguage in a coroutine that is cancelled if the view
            // model is cleared first.
            appStateRepository.setLanguage(
                AnalyticsEvent.RATE_US_SHOWN
            )
        }
    }
}
