/*
 * Renders AddTransactionScreen as the body of a four-argument content callback. The modifier, the
 * controller and the outerChanged bitmask are fixed at construction, so every call renders with
 * the same captured values.
 */
package de.peltetro.lookup

import addtransaction.AddTransactionScreen
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

class NavigationWidgetRoute405(private val modifier: Modifier, private val navController: NavHostController, private val outerChanged: Int) : Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {
    fun showContent(composable: AnimatedContentScope, it: NavBackStackEntry, composer: Composer, changed: Int) {
        // The trace start and end are each guarded by isTraceInProgress, so untraced runs pay only
        // for the checks.
        if (isTraceInProgress()) {
            traceEventStart(-1552950550, changed, -1, "de.peltetro.lookup.NavigationWidget.<anonymous>.<anonymous>.<anonymous>.<anonymous> (MainScreen.kt:405)")
        }
        // This masks outerChanged with 14 and sets 64. For example, an outerChanged of 4 gives 68,
        // passed with false, null and 12.
        AddTransactionScreen(modifier, navController, false, null, composer, outerChanged and 14 or 64, 12)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }

    override fun invoke(composable: AnimatedContentScope, it: NavBackStackEntry, composer: Composer, changed: Int): Unit = showContent(composable,it,composer,changed)
}
