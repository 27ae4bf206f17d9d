/*
 * Builds a mutable page state seeded with success.initPage; the scaffold calls it inside
 * rememberSaveable, so it only seeds.
 */
package de.peltetro.lookup.ui.reader

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.mutableIntStateOf

/**
 * Creates initial page state for reader scaffold.
 */
internal class InitialStateSupplier(private val success: ReaderState.Success) : () -> MutableIntState {
    override fun invoke(): MutableIntState {
        return mutableIntStateOf(success.initPage)
    }
}
