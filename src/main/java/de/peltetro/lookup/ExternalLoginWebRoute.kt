/*
 * Shows ExternalLoginWebScreen for a URL read from the back stack entry's arguments, with the
 * modifier and navController captured at construction.
 */
package de.peltetro.lookup

import androidx.compose.ui.Modifier
import de.peltetro.lookup.ui.main.account.login.weka.ExternalLoginWebScreen

internal class ExternalLoginWebRoute(private val modifier: Modifier, private val navController: v5.w_2, private val dirty: Int) : (r.d_2, v5.j_2, n0.l_2, Int) -> Unit {
    override fun invoke(composable: r.d_2, backStackEntry: v5.j_2, composer: n0.l_2, i: Int) {
        render(composable, backStackEntry, composer, i)
    }

    fun render(composable: r.d_2, backStackEntry: v5.j_2, composer: n0.l_2, i: Int) {
        if (n0.n_2.M()) {
            n0.n_2.X(700593153, i, -1, "de.peltetro.lookup.NavigationWidget.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (MainScreen.kt:458)")
        }
        val arguments = backStackEntry.e()
        // The ?. call yields null when e() returns null, and the fallback below then applies. The
        // screen therefore always gets a non-null string, which is "about:blank" when "url" is
        // missing.
        var url = arguments?.getString("url")
        if (url == null) {
            url = "about:blank"
        }
        ExternalLoginWebScreen(modifier, navController, url, null, composer, (dirty and 14) or 64, 8)
        if (n0.n_2.M()) {
            n0.n_2.W()
        }
    }
}
