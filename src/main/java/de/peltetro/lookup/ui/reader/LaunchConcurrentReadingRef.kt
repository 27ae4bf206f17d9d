/*
 * Wraps the controller's launchConcurrentReadingRequest call in a no-argument function object, so
 * it can be passed as a plain callback.
 */
package de.peltetro.lookup.ui.reader

import app.reader.annotation.ConcurrentReadingController

/**
 * Responsibility: Launches concurrent reading from the receiver.
 */
internal class LaunchConcurrentReadingRef(
    private val receiver: ConcurrentReadingController
) : () -> Unit {
    override fun invoke() {
        invokeLaunch()
    }

    private fun invokeLaunch() {
        receiver.launchConcurrentReadingRequest()
    }
}
