/*
 * Loads one news item by the id from the saved navigation arguments, exposes it as read-only
 * Compose state, and then removes that item's export; fileUrl points at the export's file.
 */
package de.peltetro.lookup.ui.main.news.details

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch
import newsdetails.NewsDetailsState
import app.lookup.domain.BackupRepository

/**
 * A view-model for the details of one news item.
 */
@HiltViewModel
class NewsDetailsViewModel @Inject constructor(
    private val newsRepository: BackupRepository,
    state: SavedStateHandle
) : ViewModel() {

    /**
     * Throws IllegalStateException when the "id" argument is absent; any Number type is accepted
     * and converted to Long.
     */
    val newsId: Long = checkNotNull(state.get<Number>("id")).toLong()
    private val state: MutableState<NewsDetailsState> = mutableStateOf(NewsDetailsState())
    val uiState: NewsDetailsState get() = state.value

    val fileUrl: String get() = "file://" + newsRepository.getExportFile(newsId).absolutePath

    init {

        viewModelScope.launch {
            val newsItem =  newsRepository.getPageExport(newsId)
            setState(uiState.withItem(newsItem))
            // Runs only after the loaded item has been placed in the state.
            newsRepository.deleteExport(newsId)
        }
    }
    private fun setState(newState: NewsDetailsState) {
        state.value = newState
    }
}
