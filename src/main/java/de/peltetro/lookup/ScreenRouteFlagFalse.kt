/*
 * Calls FlagScreen.Screen with the captured modifier and navController and a fixed false as the
 * third argument. The flags word is (dirty and 14) or 64, so a captured dirty of 0 gives 64.
 */
package de.peltetro.lookup

import androidx.compose.ui.Modifier
import flagscreen.FlagScreen

internal class ScreenRouteFlagFalse(private val modifier: Modifier, private val navController: v5.w_2, private val dirty: Int) : (r.d_2, v5.j_2, n0.l_2, Int) -> Unit {
    override fun invoke(composable: r.d_2, backQueueEntry: v5.j_2, composer: n0.l_2, i: Int) {
        render(composable, backQueueEntry, composer, i)
    }

    fun render(composable: r.d_2, backQueueEntry: v5.j_2, composer: n0.l_2, i: Int) {
        if (n0.n_2.M()) {
            n0.n_2.X(-163914323, i, -1, "de.peltetro.lookup.NavigationWidget.<anonymous>.<anonymous>.<anonymous>.<anonymous> (MainScreen.kt:432)")
        }
        // The third argument is the literal false and is not read from the back stack entry.
        FlagScreen.Screen(modifier, navController, false, composer, (dirty and 14) or 64, 4)
        if (n0.n_2.M()) {
            n0.n_2.W()
        }
    }
}
