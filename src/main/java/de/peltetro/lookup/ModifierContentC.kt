/*
 * Wraps the purchase screen as a content lambda that takes a modifier and the navController held
 * since construction. render settles the modifier's change bits, then draws purchaseScreen inside
 * the paired n_2.X and n_2.W calls, or calls composer.E when the masked bits equal 18 and
 * composer.u() agrees.
 */
package de.peltetro.lookup

import androidx.compose.ui.Modifier
import n0.l_2
import n0.n_2
import purchase.purchaseScreen
import v5.w_2

internal class ModifierContentC(private val navController: w_2) : (Modifier, l_2, Int) -> Unit {
    override fun invoke(modifier: Modifier, composer: l_2, changed: Int) = render(modifier, composer, changed)

    fun render(
        modifier: Modifier,
        composer: l_2,
        changed: Int
    ) {
        var changed = changed
        // When the caller passes nothing in bits 1 to 3, composer.S(modifier) fills them: 4 on
        // true, 2 on false.
        if (changed and 0xE == 0) {
            changed = changed or if (composer.S(modifier)) 4 else 2
        }
        // Skip only when nothing changed and the composer allows skipping
        if (changed and 0x5B != 18 || !composer.u()) {
            if (n_2.M()) {
                n_2.X(
                    -1351953387,
                    changed,
                    -1,
                    "de.peltetro.lookup.NavigationWidget.<anonymous>.<anonymous>.<anonymous>.<anonymous> (MainScreen.kt:384)"
                )
            }
            // changed 18 gives 18 and 0xE = 2, then 2 or 0x40 = 66; null fills the third argument
            // and 4 is passed last.
            purchaseScreen(modifier, navController, null, composer, changed and 0xE or 0x40, 4)
            if (n_2.M()) {
                n_2.W()
            }
        } else {
            composer.E()
        }
    }
}
