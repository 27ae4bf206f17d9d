package controller

import de.peltetro.lookup.ui.reader.ReaderViewModel

/**
 * Ends what the reader keeps running while it is open when its view model goes away: the page
 * reading time and the concurrent-reading keep-alive.
 */
class LifecycleActionsController(private val viewModel: ReaderViewModel) {

    fun release() {
        viewModel.statisticsActions.stopReading()
        viewModel.activationActions.onReadingStopped()
    }
}
