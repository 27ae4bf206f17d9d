/*
 * Sets the shared sheet visibility flag to false; nothing else changes.
 */
package de.peltetro.lookup.ui.reader

import androidx.compose.runtime.MutableState

internal class HideOverlay(
    private val sheetVisible: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        sheetVisible.value = false
    }
}
