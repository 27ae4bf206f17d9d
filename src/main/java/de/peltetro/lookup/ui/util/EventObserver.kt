/*
 * Lifecycle observer that forwards each event, with its owner, to the handler currently stored in
 * the given state.
 */
package de.peltetro.lookup.ui.util

import androidx.compose.runtime.State
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

internal class EventObserver(private val action: State<(owner: LifecycleOwner, event: Lifecycle.Event) -> Unit>) :
    LifecycleEventObserver {
    override fun onStateChanged(owner: LifecycleOwner, event: Lifecycle.Event) {
        // Reading the value at event time picks up the newest handler without re-registering the
        // observer.
        action.value(owner, event)
    }
}
