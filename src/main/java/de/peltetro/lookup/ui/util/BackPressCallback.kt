/*
 * Back-press callback, enabled from creation, that runs the action the given state holds at each
 * press.
 */
package de.peltetro.lookup.ui.util

import androidx.activity.OnBackPressedCallback
import androidx.compose.runtime.State

internal class BackPressCallback(private val action: State<() -> Unit>) : OnBackPressedCallback(true) {

    override fun handleOnBackPressed() {
        asBackPressAction(action).invoke()
    }
}
