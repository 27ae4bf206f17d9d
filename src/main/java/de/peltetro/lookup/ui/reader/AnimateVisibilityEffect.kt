package de.peltetro.lookup.ui.reader

import androidx.compose.runtime.MutableState
import i0.m1_2

class AnimateVisibilityEffect(
    private val visibility: m1_2,
    private val pendingUri: MutableState<String?>
) {
    suspend fun execute() {
        // Picks the call by whether pendingUri holds a value; must run inside a coroutine.
        if (pendingUri.value == null) visibility.k()
        else visibility.q()
    }
}
