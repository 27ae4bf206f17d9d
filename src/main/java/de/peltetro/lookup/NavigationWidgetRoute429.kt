/*
 * Renders LegalScreen as the body of a four-argument content callback. The modifier, the
 * controller and the outerChanged bitmask are captured when the instance is built. The changed
 * value passed on each call only labels the trace event.
 */
package de.peltetro.lookup

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import de.peltetro.lookup.ui.main.menu.legal.LegalScreen

class NavigationWidgetRoute429(private val modifier: Modifier, private val navController: NavHostController, private val outerChanged: Int) : Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {
    fun showContent(composable: AnimatedContentScope, it: NavBackStackEntry, composer: Composer, changed: Int) {
        // The trace start and end are each guarded by isTraceInProgress, so untraced runs make no
        // trace calls.
        if (isTraceInProgress()) {
            traceEventStart(-1840937650, changed, -1, "de.peltetro.lookup.NavigationWidget.<anonymous>.<anonymous>.<anonymous>.<anonymous> (MainScreen.kt:429)")
        }
        // Null goes before the controller here. The flags mask outerChanged with 14 and set 512;
        // for example, an outerChanged of 6 gives 518.
        LegalScreen(modifier, null, navController, composer, outerChanged and 14 or 512, 2)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }

    override fun invoke(composable: AnimatedContentScope, it: NavBackStackEntry, composer: Composer, changed: Int): Unit = showContent(composable,it,composer,changed)
}
