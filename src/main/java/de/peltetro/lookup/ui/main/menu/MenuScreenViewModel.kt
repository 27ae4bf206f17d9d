package de.peltetro.lookup.ui.main.menu

import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.lookup.domain.AnalyticsEvent
import app.lookup.domain.SettingsRepository
import kotlinx.coroutines.launch

@HiltViewModel
class MenuScreenViewModel @Inject constructor(
    private val appStateRepository: SettingsRepository
) : ViewModel() {

    /**
     * Runs in viewModelScope, so clearing the view model cancels a pending write.
     */
    fun setRateUsShown() {
        viewModelScope.launch {
            appStateRepository.setLanguage(
                AnalyticsEvent.RATE_US_SHOWN
            )
        }
    }
}
