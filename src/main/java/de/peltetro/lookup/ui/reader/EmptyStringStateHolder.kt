package de.peltetro.lookup.ui.reader

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/**
 * Creates the initial search text state, holding no text.
 */
internal object EmptyStringStateHolder : () -> MutableState<String?> {
    override fun invoke(): MutableState<String?> {
        // Starts as null, meaning no text yet, which differs from an entered empty string.
        return mutableStateOf(null)
    }
}
