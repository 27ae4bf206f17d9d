/*
 * Draws PageShareScreen.Screen with the modifier passed to invoke and the captured navController,
 * after deriving a flags word from i.
 */
package de.peltetro.lookup

import androidx.compose.ui.Modifier
import de.peltetro.lookup.ui.reader.page_share.PageShareScreen

internal class PageShareRoute(private val navController: v5.w_2) : (Modifier, n0.l_2, Int) -> Unit {
    override fun invoke(modifier: Modifier, composer: n0.l_2, i: Int) {
        render(modifier, composer, i)
    }

    fun render(modifier: Modifier, composer: n0.l_2, i: Int) {
        val dirty: Int
        // Bits 1–3 of i are set to 4 when composer.S(modifier) is true and to 2 otherwise, but
        // only if they were all zero; i = 8 is kept as is.
        if ((i and 14) == 0) {
            dirty = i or (if (composer.S(modifier)) 4 else 2)
        } else {
            dirty = i
        }
        // Draws unless the masked flags are exactly 18 and composer.u() is true; only that case
        // reaches composer.E(). For example, dirty = 4 gives 4 and 91 = 0, so it draws.
        if ((dirty and 91) != 18 || !composer.u()) {
            if (n0.n_2.M()) {
                n0.n_2.X(-2088056072, dirty, -1, "de.peltetro.lookup.NavigationWidget.<anonymous>.<anonymous>.<anonymous>.<anonymous> (MainScreen.kt:339)")
            }
            PageShareScreen.Screen(modifier, null, navController, composer, (dirty and 14) or 512, 2)
            if (n0.n_2.M()) {
                n0.n_2.W()
                return
            }
            return
        }
        composer.E()
    }
}
