/*
 * Supplies new Compose state for an optional weblink, starting with no link.
 */
package ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import app.model.Annotation2

internal object WeblinkStateFactory : () -> MutableState<Annotation2.Weblink?> {
    override fun invoke(): MutableState<Annotation2.Weblink?> = mutableStateOf(null)
}
