/*
 * Effect result that removes the wrapped back-press callback from its dispatcher on dispose.
 */
package de.peltetro.lookup.ui.util

import androidx.compose.runtime.DisposableEffectResult

internal class BackPressDisposable(private val callback: BackPressCallback) : DisposableEffectResult {
    override fun dispose() {
        callback.remove()
    }
}
