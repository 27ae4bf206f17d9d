package de.peltetro.lookup

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.lookup.domain.AnalyticsEvent
import app.lookup.domain.AnnotationRepository
import app.lookup.domain.ItemFetcher
import app.lookup.domain.LinkHandler
import app.lookup.domain.SettingsRepository
import app.settings.ThemeMode
import app.usecase.ObservePreferencesUseCase
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * The activity's state: the theme the reader chose, the deep links the activity receives, and the
 * work done once when the app starts afresh.
 */
@HiltViewModel
class MainViewModel @Inject constructor(
    observePreferencesUseCase: ObservePreferencesUseCase,
    private val linkHandler: LinkHandler,
    private val settingsRepository: SettingsRepository,
    private val purchasesRepository: AnnotationRepository,
    private val itemFetcher: ItemFetcher,
) : ViewModel() {

    val themeMode: StateFlow<ThemeMode> = observePreferencesUseCase.observe()
        .map { it.themeMode }
        .stateIn(viewModelScope, SharingStarted.Eagerly, ThemeMode.SYSTEM)

    /**
     * The result reaches the main screen through [LinkHandler.observeLinks].
     */
    fun handleDeepLink(uri: Uri) {
        viewModelScope.launch {
            linkHandler.processLink(uri)
        }
    }

    /**
     * Counts the launch for the rate-us prompt, restores the reader's purchases and syncs the
     * personal categories with the server.
     */
    fun onInitialStart() {
        viewModelScope.launch {
            settingsRepository.setLanguage(AnalyticsEvent.APP_LAUNCHED)
        }
        viewModelScope.launch {
            purchasesRepository.refreshNotes()
        }
        viewModelScope.launch {
            itemFetcher.refreshItems()
        }
    }
}
