package de.peltetro.lookup.ui.main.menu.legal

import android.app.Application
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.lookup.domain.LegalRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import de.peltetro.physician.R
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * One legal document (route argument "legal", the path of a [de.peltetro.lookup.MainTab.LegalDocument]):
 * its title (argument "title", else the document's name) and its current text (HTML) from the
 * server, null while it loads.
 */
@HiltViewModel
class LegalItemViewModel @Inject constructor(
    application: Application,
    state: SavedStateHandle,
    private val legalRepository: LegalRepository,
) : ViewModel() {

    private val document: LegalRepository.LegalDocument =
        LEGAL_DOCUMENTS.first { it.first.path == state.get<String>("legal") }.second

    val title: String = state.get<String>("title") ?: application.getString(
        when (document) {
            LegalRepository.LegalDocument.TermsOfUse -> R.string.legal_terms_of_use
            LegalRepository.LegalDocument.DataPrivacy -> R.string.legal_data_privacy
            LegalRepository.LegalDocument.Imprint -> R.string.legal_imprint
        }
    )

    private val textState = MutableStateFlow<String?>(null)
    val text: StateFlow<String?> = textState

    init {
        viewModelScope.launch {
            // the versions on offer are loaded first when none are known yet
            if (legalRepository.observeConsent().first() == null) legalRepository.acceptAllLegal()
            val version = legalRepository.observeConsent().first()?.versions?.get(document.slug)
            textState.value = version?.let { legalRepository.fetchLegalText(document, it) }.orEmpty()
        }
    }
}
