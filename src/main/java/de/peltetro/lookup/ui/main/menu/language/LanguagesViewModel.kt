package de.peltetro.lookup.ui.main.menu.language

import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import androidx.lifecycle.ViewModel
import app.settings.AppLanguage
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * The languages the app offers and the one it shows, which is the app locale; choosing one makes
 * it the app locale.
 */
@HiltViewModel
class LanguagesViewModel @Inject constructor() : ViewModel() {

    val languages: List<AppLanguage> = AppLanguage.entries

    private val selectedState = MutableStateFlow(currentLanguage())
    val selected: StateFlow<AppLanguage?> = selectedState

    fun select(language: AppLanguage) {
        AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(language.code))
        selectedState.value = currentLanguage()
    }

    private fun currentLanguage(): AppLanguage? =
        AppCompatDelegate.getApplicationLocales().get(0)?.let { AppLanguage.fromCode(it.language) }
}
