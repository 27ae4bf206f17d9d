/*
 * Measures how long each page stays on screen and records it through the store. onPageChanged
 * closes the open page record and opens one for the new page, both with one timestamp; stopReading
 * closes the record without opening another. Each record is written in the view model's scope
 * after its page is mapped to a global index, and only while the reader state is Success.
 */
package app.reader.annotation

import androidx.lifecycle.viewModelScope
import app.lookup.domain.PageStateStore
import app.reader.paging.PageIndexMapper
import de.peltetro.lookup.ui.reader.ReaderState
import de.peltetro.lookup.ui.reader.ReaderViewModel
import kotlinx.coroutines.launch

class ReadingStatisticsController(
    private val viewModel: ReaderViewModel,
    private val statisticsRepository: PageStateStore
) {

    /**
     * The page being timed and when its timing began; null before the first page change and after
     * stopReading.
     */
    private var currentReading: PageReadingData? = null

    fun stopReading() {
        flushReading()
        currentReading = null
    }

    suspend fun syncStatistics() {
        val state = viewModel.state
        if (state is ReaderState.Success) {
            val version = state.version
            statisticsRepository.setFlag(version.id, version.trial)
        }
    }

    fun onPageChanged(page: Int) {
        val reading = currentReading
        // Repeated calls for the same page keep the original start time, so its time is not split
        // into several records.
        if (reading == null || reading.pageIndex != page) {
            // One timestamp ends the old record and starts the new one, so no time is lost or
            // counted twice between them.
            val now = System.currentTimeMillis()
            flushReading(now)
            currentReading = PageReadingData(page, now)
        }
    }

    // Logs the time spent on the current page, in whole seconds.
    private fun flushReading(now: Long = System.currentTimeMillis()) {
        val done = currentReading ?: return
        // Division truncates: a start of 10000 ms and a now of 12500 ms log 2 seconds.
        val seconds = ((now - done.readingStartTime) / 1000).toInt()
        logPageReading(done.pageIndex, seconds)
    }

    private fun logPageReading(pageIndex: Int, seconds: Int) {
        viewModel.viewModelScope.launch {
            // State is read when the coroutine runs, not when the record was flushed; if it is not
            // Success by then, the time is dropped.
            val state = viewModel.state
            if (state is ReaderState.Success) {
                val pageId = PageIndexMapper.toGlobalPageIndex(
                    localVersion = state.version,
                    pageIndex = pageIndex,
                    mappings = state.versionData.pages
                )
                statisticsRepository.updatePosition(
                    state.version.id,
                    pageId,
                    seconds,
                    state.version.trial
                )
            }
        }
    }

    data class PageReadingData(
        val pageIndex: Int,
        val readingStartTime: Long
    )
}
