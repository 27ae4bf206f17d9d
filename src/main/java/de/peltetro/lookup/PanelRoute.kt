/*
 * Calls PanelScreen.Screen with only the navController captured at construction. No modifier is
 * passed, and the flags and trailing values are the fixed 64 and 5, independent of the invoke
 * arguments.
 */
package de.peltetro.lookup

import panel.PanelScreen

internal class PanelRoute(private val navController: v5.w_2) : (r.d_2, v5.j_2, n0.l_2, Int) -> Unit {
    override fun invoke(composable: r.d_2, backStackEntry: v5.j_2, composer: n0.l_2, i: Int) {
        render(composable, backStackEntry, composer, i)
    }

    fun render(composable: r.d_2, backStackEntry: v5.j_2, composer: n0.l_2, i: Int) {
        if (n0.n_2.M()) {
            n0.n_2.X(-1348132593, i, -1, "de.peltetro.lookup.NavigationWidget.<anonymous>.<anonymous>.<anonymous>.<anonymous> (MainScreen.kt:366)")
        }
        PanelScreen.Screen(null, navController, null, composer, 64, 5)
        if (n0.n_2.M()) {
            n0.n_2.W()
        }
    }
}
