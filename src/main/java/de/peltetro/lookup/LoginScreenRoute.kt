/*
 * Picks the login screen by AppConfig.navigationMode: ExternalLoginScreen when it equals
 * NavigationMode.WEKA, otherwise LoginScreen.Screen. Both are given the modifier and navController
 * captured at construction.
 */
package de.peltetro.lookup

import androidx.compose.ui.Modifier
import app.annotations.NavigationMode
import de.peltetro.lookup.ui.main.account.login.LoginScreen
import de.peltetro.lookup.ui.main.account.login.weka.ExternalLoginScreen

internal class LoginScreenRoute(private val modifier: Modifier, private val navController: v5.w_2, private val dirty: Int) : (r.d_2, v5.j_2, n0.l_2, Int) -> Unit {
    override fun invoke(composable: r.d_2, backQueueEntry: v5.j_2, composer: n0.l_2, i: Int) {
        render(composable, backQueueEntry, composer, i)
    }

    fun render(composable: r.d_2, backQueueEntry: v5.j_2, composer: n0.l_2, i: Int) {
        if (n0.n_2.M()) {
            n0.n_2.X(175787042, i, -1, "de.peltetro.lookup.NavigationWidget.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (MainScreen.kt:451)")
        }
        // The mode is read on every render, so a change to AppConfig.navigationMode switches
        // screens on the next call.
        if (AppConfig.navigationMode == NavigationMode.WEKA) {
            // Each branch opens with f and its own distinct integer and closes with O, so both
            // paths make one f/O pair around their screen call.
            composer.f(1825996382)
            ExternalLoginScreen(modifier, navController, null, composer, (dirty and 14) or 64, 4)
            composer.O()
        } else {
            composer.f(1825996508)
            LoginScreen.Screen(modifier, navController, null, composer, (dirty and 14) or 64, 4)
            composer.O()
        }
        if (n0.n_2.M()) {
            n0.n_2.W()
        }
    }
}
