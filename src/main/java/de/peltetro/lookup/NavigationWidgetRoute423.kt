/*
 * Renders UpdateTransactionScreen as the body of a four-argument content callback. The modifier,
 * the controller and the outerChanged bitmask are captured at construction, and the changed value
 * passed on each call only reaches the trace start.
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
import updatetransaction.UpdateTransactionScreen

class NavigationWidgetRoute423(private val modifier: Modifier, private val navController: NavHostController, private val outerChanged: Int) : Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {
    fun showContent(composable: AnimatedContentScope, it: NavBackStackEntry, composer: Composer, changed: Int) {
        // Trace events are emitted only while a trace is running, so normal rendering makes no
        // trace calls.
        if (isTraceInProgress()) {
            traceEventStart(-900017008, changed, -1, "de.peltetro.lookup.NavigationWidget.<anonymous>.<anonymous>.<anonymous>.<anonymous> (MainScreen.kt:423)")
        }
        // Null sits in the second slot, ahead of the controller. The flags mask outerChanged with
        // 14 and set 512; for example, an outerChanged of 4 gives 516.
        UpdateTransactionScreen(modifier, null, navController, false, composer, outerChanged and 14 or 512, 10)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }

    override fun invoke(composable: AnimatedContentScope, it: NavBackStackEntry, composer: Composer, changed: Int): Unit = showContent(composable,it,composer,changed)
}
