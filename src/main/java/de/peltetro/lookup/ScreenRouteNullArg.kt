/*
 * Calls NavScreen.Screen with the captured modifier and navController and null as the third
 * argument; invoke only forwards to render.
 */
package de.peltetro.lookup

import androidx.compose.ui.Modifier
import navscreen.NavScreen

internal class ScreenRouteNullArg(private val modifier: Modifier, private val navController: v5.w_2, private val dirty: Int) : (r.d_2, v5.j_2, n0.l_2, Int) -> Unit {
    override fun invoke(composable: r.d_2, backQueueEntry: v5.j_2, composer: n0.l_2, i: Int) {
        render(composable, backQueueEntry, composer, i)
    }

    fun render(composable: r.d_2, backQueueEntry: v5.j_2, composer: n0.l_2, i: Int) {
        if (n0.n_2.M()) {
            n0.n_2.X(-674550557, i, -1, "de.peltetro.lookup.NavigationWidget.<anonymous>.<anonymous>.<anonymous>.<anonymous> (MainScreen.kt:273)")
        }
        // The flags are (dirty and 14) or 64, so dirty = 14 gives 78; the final 4 is passed
        // unchanged.
        NavScreen.Screen(modifier, navController, null, composer, (dirty and 14) or 64, 4)
        if (n0.n_2.M()) {
            n0.n_2.W()
        }
    }
}
