/*
 * Shows the sign-up screen for a navigation destination from the modifier, navController and
 * changed set at construction. As with the other routes, flags goes only to n_2.X, and n_2.W runs
 * after the screen under the same n_2.M() check, so the two calls stay paired.
 */
package de.peltetro.lookup

import androidx.compose.ui.Modifier
import de.peltetro.lookup.ui.main.account.signup.SignUpScreen
import n0.l_2
import n0.n_2
import r.d_2
import v5.j_2
import v5.w_2

internal class SignupRoute(private val modifier: Modifier, private val navController: w_2, private val changed: Int) :
    (d_2, j_2, l_2, Int) -> Unit {
    override fun invoke(composable: d_2, it: j_2, composer: l_2, flags: Int) = render(composable, it, composer, flags)

    fun render(
        composable: d_2,
        it: j_2,
        composer: l_2,
        flags: Int
    ) {
        if (n_2.M()) {
            n_2.X(
                1225399264,
                flags,
                -1,
                "de.peltetro.lookup.NavigationWidget.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (MainScreen.kt:462)"
            )
        }
        // changed 14 passes whole through the 0xE mask and becomes 14 or 0x40 = 78.
        SignUpScreen(modifier, navController, null, composer, changed and 0xE or 0x40, 4)
        if (n_2.M()) {
            n_2.W()
        }
    }
}
