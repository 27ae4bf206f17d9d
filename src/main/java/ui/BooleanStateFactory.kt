/*
 * Supplies a new Compose boolean state that starts at false.
 */
package ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object BooleanStateFactory : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> = mutableStateOf(false)
}
