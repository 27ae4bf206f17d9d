/*
 * Renders TransactionScreen as the body of a four-argument content callback. The modifier, the
 * controller and the outerChanged bitmask are captured at construction, so every call draws the
 * screen with the same three values.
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
import transaction.TransactionScreen

class NavigationWidgetRoute414(private val modifier: Modifier, private val navController: NavHostController, private val outerChanged: Int) : Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {
    fun showContent(composable: AnimatedContentScope, it: NavBackStackEntry, composer: Composer, changed: Int) {
        // Trace events are emitted only while a trace is running, and the changed value passed on
        // each call is recorded with the start event.
        if (isTraceInProgress()) {
            traceEventStart(-1636119693, changed, -1, "de.peltetro.lookup.NavigationWidget.<anonymous>.<anonymous>.<anonymous>.<anonymous> (MainScreen.kt:414)")
        }
        // This masks outerChanged with 14 and sets 64. For example, an outerChanged of 4 gives 68,
        // passed with null and 4.
        TransactionScreen(modifier, navController, null, composer, outerChanged and 14 or 64, 4)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }

    override fun invoke(composable: AnimatedContentScope, it: NavBackStackEntry, composer: Composer, changed: Int): Unit = showContent(composable,it,composer,changed)
}
