package de.peltetro.lookup.ui.reader

import android.util.Log
import android.view.MotionEvent

/**
 * Responsibility: Touch-down callback used to track ACTION_DOWN and mark activity.
 */
internal class TouchDownHandler(private val viewModel: ReaderViewModel) : (MotionEvent) -> Boolean {
    override fun invoke(event: MotionEvent): Boolean {
        // Only ACTION_DOWN marks the reader active; moves and releases pass through without
        // effect.
        if (event.action == MotionEvent.ACTION_DOWN) {
            Log.d("ReaderScreen", "ACTION_DOWN")
            viewModel.activationActions.markActive()
        }
        // Always false, so the event is never consumed here.
        return false
    }
}
