/*
 * Calls CategoriesScreen.Screen with the captured modifier and navController, a fixed false, and
 * null; invoke only forwards to render.
 */
package de.peltetro.lookup

import androidx.compose.ui.Modifier
import ui.categories.CategoriesScreen

internal class SettingsScreenRouteFlagFalse(private val modifier: Modifier, private val navController: v5.w_2, private val dirty: Int) : (r.d_2, v5.j_2, n0.l_2, Int) -> Unit {
    override fun invoke(composable: r.d_2, backQueueEntry: v5.j_2, composer: n0.l_2, i: Int) {
        render(composable, backQueueEntry, composer, i)
    }

    fun render(composable: r.d_2, backQueueEntry: v5.j_2, composer: n0.l_2, i: Int) {
        if (n0.n_2.M()) {
            n0.n_2.X(1002472770, i, -1, "de.peltetro.lookup.NavigationWidget.<anonymous>.<anonymous>.<anonymous>.<anonymous> (MainScreen.kt:281)")
        }
        // The flags keep bits 1–3 of the captured dirty and set 64, so dirty = 2 gives 66; the
        // trailing 12 is passed unchanged.
        CategoriesScreen.Screen(modifier, navController, false, null, composer, (dirty and 14) or 64, 12)
        if (n0.n_2.M()) {
            n0.n_2.W()
        }
    }
}
