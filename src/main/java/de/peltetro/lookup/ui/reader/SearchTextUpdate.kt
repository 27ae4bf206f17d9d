/*
 * Writes each new text into the shared searchText state, replacing the earlier value, so its
 * Compose readers recompose.
 */
package de.peltetro.lookup.ui.reader

import androidx.compose.runtime.MutableState

/**
 * Responsibility: Updates search text state.
 */
internal class SearchTextUpdate(private val searchText: MutableState<String?>) : (String) -> Unit {
    override fun invoke(p1: String) {
        onTextChanged(p1)
    }

    private fun onTextChanged(it: String) {
        searchText.value = it
    }
}
