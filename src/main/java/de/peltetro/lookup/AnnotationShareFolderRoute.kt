/*
 * Calls AnnotationShareFolderScreen.AnnotationFolderShareScreen with the modifier and
 * navController captured at construction. The invoke argument i only decides whether composer.E()
 * runs instead.
 */
package de.peltetro.lookup

import androidx.compose.ui.Modifier
import de.peltetro.lookup.ui.reader.content.tabs.annotations.share_folder.AnnotationShareFolderScreen

internal class AnnotationShareFolderRoute(private val modifier: Modifier, private val navController: v5.w_2, private val dirty: Int) : (Modifier, n0.l_2, Int) -> Unit {
    override fun invoke(it: Modifier, composer: n0.l_2, i: Int) {
        render(it, composer, i)
    }

    fun render(it: Modifier, composer: n0.l_2, i: Int) {
        // Drawing is skipped only when i masked with 81 is exactly 16 and composer.u() is true; i
        // = 0 always draws.
        if ((i and 81) == 16 && composer.u()) {
            composer.E()
        } else {
            if (n0.n_2.M()) {
                n0.n_2.X(-411032745, i, -1, "de.peltetro.lookup.NavigationWidget.<anonymous>.<anonymous>.<anonymous>.<anonymous> (MainScreen.kt:360)")
            }
            // The flags keep bits 1–3 of the captured dirty and set 512; dirty = 4 gives 516.
            AnnotationShareFolderScreen.AnnotationFolderShareScreen(modifier, null, navController, composer, (dirty and 14) or 512, 2)
            if (n0.n_2.M()) {
                n0.n_2.W()
            }
        }
    }
}
