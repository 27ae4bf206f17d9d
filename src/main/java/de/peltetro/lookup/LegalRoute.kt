/*
 * Shows the legal screen for a navigation destination, using the modifier, navController and
 * changed stored when the object is built. Neither the composable receiver nor the back-stack
 * entry is read, so nothing from the route's arguments reaches the screen.
 */
package de.peltetro.lookup

import androidx.compose.ui.Modifier
import de.peltetro.lookup.ui.main.menu.legal.LegalScreen
import n0.l_2
import n0.n_2
import r.d_2
import v5.j_2
import v5.w_2

internal class LegalRoute(private val modifier: Modifier, private val navController: w_2, private val changed: Int) :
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
                1750205375,
                flags,
                -1,
                "de.peltetro.lookup.NavigationWidget.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (MainScreen.kt:465)"
            )
        }
        // Only bits 1 to 3 of changed survive before 0x200 is set, so changed 19 yields 2 or 0x200
        // = 514.
        LegalScreen(modifier, null, navController, composer, changed and 0xE or 0x200, 2)
        if (n_2.M()) {
            n_2.W()
        }
    }
}
