/*
 * Renders SearchScreen with a modifier supplied by the caller. It uses the change bitmask to skip
 * the group when nothing changed, and invoke forwards to showContent.
 */
package de.peltetro.lookup

import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import search.SearchScreen

class NavigationWidgetRoute210Modifier(private val navController: NavHostController) : Function3<Modifier, Composer, Int, Unit> {
    fun showContent(modifier: Modifier, composer: Composer, changed: Int) {
        var changed = changed
        // Record whether the modifier changed since the last composition
        if (changed and 14 == 0) {
            // This runs only when bits 14 are all clear. For example, a changed value of 0 becomes
            // 4 if the composer reports a new modifier, and 2 otherwise.
            changed = changed or if (composer.changed(modifier)) 4 else 2
        }
        // Skip when nothing changed and the composer allows skipping
        if (changed and 91 == 18 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(2004707219, changed, -1, "de.peltetro.lookup.NavigationWidget.<anonymous>.<anonymous>.<anonymous>.<anonymous> (MainScreen.kt:210)")
            }
            // This keeps only the modifier bits and sets 64. For example, a changed value of 4
            // gives (4 and 14) or 64 = 68.
            SearchScreen(modifier, navController, null, composer, changed and 14 or 64, 4)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }

    override fun invoke(modifier: Modifier, composer: Composer, changed: Int): Unit = showContent(modifier,composer,changed)
}
