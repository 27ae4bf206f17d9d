/*
 * Wraps ActivationCodeDetailsScreen in a three-argument function type. render derives a flags word
 * from changed, then either calls composer.E() or draws the screen with the given modifier and the
 * captured navController.
 */
package de.peltetro.lookup

import androidx.compose.ui.Modifier
import de.peltetro.lookup.ui.main.activation_codes.ActivationCodeDetailsScreen

internal class ActivationCodesRoute(private val navController: v5.w_2) : (Modifier, n0.l_2, Int) -> Unit {
    override fun invoke(modifier: Modifier, composer: n0.l_2, changed: Int) {
        render(modifier, composer, changed)
    }

    fun render(modifier: Modifier, composer: n0.l_2, changed: Int) {
        var dirty = changed
        // Bits 1–3 of changed are filled in only when they are all zero: 4 if composer.S(modifier)
        // is true, else 2. So changed = 0 becomes 4 or 2.
        if ((dirty and 14) == 0) {
            dirty = dirty or (if (composer.S(modifier)) 4 else 2)
        }
        // The screen is skipped only when the masked flags equal exactly 18 and composer.u() is
        // true; dirty = 2 gives 2 and 91 = 2, so it draws.
        if ((dirty and 91) == 18 && composer.u()) {
            composer.E()
        } else {
            if (n0.n_2.M()) {
                n0.n_2.X(529887897, dirty, -1, "de.peltetro.lookup.NavigationWidget.<anonymous>.<anonymous>.<anonymous>.<anonymous> (MainScreen.kt:296)")
            }
            ActivationCodeDetailsScreen(modifier, navController, null, composer, (dirty and 14) or 64, 4)
            if (n0.n_2.M()) {
                n0.n_2.W()
            }
        }
    }
}
