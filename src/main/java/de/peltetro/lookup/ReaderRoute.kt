/*
 * Shows the reader screen for a navigation destination, holding only navController, with no
 * modifier or changed captured. The composable, back-stack entry and flags are not passed on, so
 * the screen is called with fixed values.
 */
package de.peltetro.lookup

import de.peltetro.lookup.ui.reader.ReaderScreen
import n0.l_2
import n0.n_2
import r.d_2
import v5.j_2
import v5.w_2

internal class ReaderRoute(private val navController: w_2) : (d_2, j_2, l_2, Int) -> Unit {
    override fun invoke(composable: d_2, it: j_2, composer: l_2, flags: Int) = render(composable, it, composer, flags)

    fun render(
        composable: d_2,
        it: j_2,
        composer: l_2,
        flags: Int
    ) {
        if (n_2.M()) {
            n_2.X(
                61552128,
                flags,
                -1,
                "de.peltetro.lookup.NavigationWidget.<anonymous>.<anonymous>.<anonymous>.<anonymous> (MainScreen.kt:306)"
            )
        }
        // The first two arguments are null, the bit argument is the constant 0x200 and 3 comes
        // last, so no caller bits reach the screen.
        ReaderScreen(null, null, navController, composer, 0x200, 3)
        if (n_2.M()) {
            n_2.W()
        }
    }
}
