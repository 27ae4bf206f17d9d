package de.peltetro.lookup.ui.reader

import androidx.compose.material.ModalBottomSheetState
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.runtime.MutableState

class ClearPendingEffect(
    private val visibility: ModalBottomSheetState,
    private val pendingUri: MutableState<String?>
) {
    fun execute() {
        // The pending URI is cleared only once visibility reports ModalBottomSheetValue.Hidden.
        if (visibility.currentValue == ModalBottomSheetValue.Hidden) pendingUri.value = null
    }
}
