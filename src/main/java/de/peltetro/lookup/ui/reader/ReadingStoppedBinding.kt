/*
 * Adapts ConcurrentReadingController.onReadingStopped into a no-argument callback that reports
 * that reading has stopped.
 */
package de.peltetro.lookup.ui.reader

import app.reader.annotation.ConcurrentReadingController

class ReadingStoppedBinding(
    private val controller: ConcurrentReadingController
) : () -> Unit {

    override fun invoke() = stopReading()

    fun stopReading() {
        controller.onReadingStopped()
    }
}
