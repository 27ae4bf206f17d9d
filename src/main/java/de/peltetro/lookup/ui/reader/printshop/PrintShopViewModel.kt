/*
 * Once created, the view model reads the version id from saved state, loads that version's
 * document once, and then loads its price. Both results go into one Compose state object, which is
 * replaced by copy on every change so each update is observed as a new value. The landing page is
 * fetched only when getLandingPageUrl is called. Each request sets its own loading flag and ends
 * with either its value or an error, and the two clear methods reset those fields one at a time.
 */
package de.peltetro.lookup.ui.reader.printshop

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.lookup.domain.DocumentsRepository
import app.lookup.domain.ExportLinkRepository
import app.model.DocumentItem
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import shop.LandingPageUrl
import shop.PrintShopState
import result.Result
import java.text.NumberFormat
import java.util.Locale

/**
 * The print shop of one version: its print price, formatted for the device locale, and on demand
 * the address of the shop's landing page.
 */
@HiltViewModel
class PrintShopViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val printShopRepository: ExportLinkRepository,
    private val documentsRepository: DocumentsRepository,
) : ViewModel() {

    /**
     * checkNotNull throws IllegalStateException when "version_id" is absent from saved state, so
     * the view model cannot be built without it.
     */
    private val versionId: Long = checkNotNull(savedStateHandle["version_id"])

    var state by mutableStateOf(PrintShopState())
        private set

    init {
        viewModelScope.launch {
            // first() suspends until the repository emits once and keeps only that value, so later
            // changes to the document are not reflected here.
            val document: DocumentItem? = documentsRepository.observeDocument(versionId).first()
            state = state.copy(document = document)
            // Runs in the same coroutine after the document is stored, so the price request starts
            // only once the document has arrived.
            loadPrice()
        }
    }

    private suspend fun loadPrice() {
        state = state.copy(isLoading = true)
        // On failure the price field keeps its earlier value and only the error and the loading
        // flag change.
        when (val result = printShopRepository.loadLinkedItem(versionId)) {
            is Result.Success -> {
                // A success without a price leaves the price empty.
                val price = result.value ?: return run { state = state.copy(isLoading = false) }
                // With the default locale the format uses its grouping and decimal signs, e.g.
                // 12.5 becomes "12,50" in German and "12.50" in US English.
                val numberFormat = NumberFormat
                    .getNumberInstance(Locale.getDefault())
                    .apply {
                        minimumFractionDigits = 2
                        maximumFractionDigits = 2
                    }

                val numberString = numberFormat.format(price.price)

                state = state.copy(
                    // Currency and amount are joined by a non-breaking space
                    price = when (val currency = price.currency) {
                        null -> numberString
                        else -> "$currency\u00A0$numberString"
                    },
                    isLoading = false,
                )
            }

            is Result.Failure -> state = state.copy(isLoading = false, error = result.error)
        }
    }

    fun clearPriceDetails() {
        // Clears only the landing page, once it has been opened. The price stays as it is.
        state = state.copy(landingPage = null)
    }

    fun clearError() {
        state = state.copy(error = null)
    }

    /**
     * Each call launches a new request, so overlapping calls run concurrently and whichever
     * finishes last sets the state.
     */
    fun getLandingPageUrl() {
        viewModelScope.launch {
            state = state.copy(isLandingPageLoading = true)

            // The text returned by loadShareText is wrapped unchanged as the landing page URL.
            when (val result = printShopRepository.loadShareText(versionId)) {
                is Result.Success -> state = state.copy(
                    isLandingPageLoading = false,
                    landingPage = LandingPageUrl(result.value),
                )

                is Result.Failure -> state =
                    state.copy(isLandingPageLoading = false, error = result.error)
            }
        }
    }
}
