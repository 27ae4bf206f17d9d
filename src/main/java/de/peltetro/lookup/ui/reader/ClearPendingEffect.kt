package de.peltetro.lookup.ui.reader

import androidx.compose.runtime.MutableState
import i0.m1_2
import i0.n1_2

class ClearPendingEffect(
    private val visibility: m1_2,
    private val pendingUri: MutableState<String?>
) {
    fun execute() {
        // The pending URI is cleared only once visibility reports n1_2.Hidden.
        if (visibility.f() == n1_2.Hidden) pendingUri.value = null
    }
}
