/*
 * Wraps the controller's onReadingStarted call in a no-argument function object, so it can serve
 * as a plain callback.
 */
package de.peltetro.lookup.ui.reader

import app.reader.annotation.ConcurrentReadingController

/**
 * Responsibility: Notifies receiver that reading was started.
 */
internal class ReadingStartedRef(
    private val receiver: ConcurrentReadingController
) : () -> Unit {
    override fun invoke() {
        invokeReadingStarted()
    }

    private fun invokeReadingStarted() {
        receiver.onReadingStarted()
    }
}
