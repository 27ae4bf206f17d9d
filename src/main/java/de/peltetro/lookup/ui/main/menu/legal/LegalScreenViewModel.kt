package de.peltetro.lookup.ui.main.menu.legal

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.lookup.domain.LegalRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import de.peltetro.lookup.MainTab
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * The legal documents the server offers, for the list of the menu's legal entry. When none are
 * known yet they are loaded from the server.
 */
@HiltViewModel
class LegalScreenViewModel @Inject constructor(
    private val legalRepository: LegalRepository,
) : ViewModel() {

    val documents: StateFlow<List<MainTab.LegalDocument>> = legalRepository.observeConsent()
        .map { config -> LEGAL_DOCUMENTS.filter { (_, legal) -> config?.versions?.containsKey(legal.slug) == true }.map { it.first } }
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    init {
        viewModelScope.launch {
            if (legalRepository.observeConsent().first() == null) legalRepository.acceptAllLegal()
        }
    }
}

/**
 * Each legal route's document with the document of the legal repository it shows.
 */
internal val LEGAL_DOCUMENTS: List<Pair<MainTab.LegalDocument, LegalRepository.LegalDocument>> = listOf(
    MainTab.LegalDocument.TermsOfUse to LegalRepository.LegalDocument.TermsOfUse,
    MainTab.LegalDocument.Privacy to LegalRepository.LegalDocument.DataPrivacy,
    MainTab.LegalDocument.Imprint to LegalRepository.LegalDocument.Imprint,
)
