/*
 * Holds two fixed Compose sizes: a() returns 80 dp and b() returns 56 dp.
 */
package l0

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

object b_2 {
    private val b: Dp = 80.dp
    private val c: Dp = 56.dp

    fun a(): Dp = b

    fun b(): Dp = c
}
