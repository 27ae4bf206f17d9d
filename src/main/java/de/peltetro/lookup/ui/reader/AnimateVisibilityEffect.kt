/*
 * Keeps a modal bottom sheet's visibility in step with a shared pending URI holder.
 */
package de.peltetro.lookup.ui.reader

import androidx.compose.material.ModalBottomSheetState
import androidx.compose.runtime.MutableState

class AnimateVisibilityEffect(
    private val visibility: ModalBottomSheetState,
    private val pendingUri: MutableState<String?>
) {
    suspend fun execute() {
        // Null means nothing is pending, so the sheet hides; any value shows it. Both calls
        // suspend, so execute must run inside a coroutine.
        if (pendingUri.value == null) visibility.hide()
        else visibility.show()
    }
}
