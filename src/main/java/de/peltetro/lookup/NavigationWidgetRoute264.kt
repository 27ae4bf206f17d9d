/*
 * Renders PublicationDetailsScreen as the body of a four-argument content callback. The modifier,
 * the controller and the outerChanged bitmask are captured when the instance is built. The changed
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
import publicationdetails.PublicationDetailsScreen

class NavigationWidgetRoute264(private val modifier: Modifier, private val navController: NavHostController, private val outerChanged: Int) : Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {
    fun showContent(composable: AnimatedContentScope, it: NavBackStackEntry, composer: Composer, changed: Int) {
        // The start and end events bracket the screen call, and both are skipped when no trace is
        // running.
        if (isTraceInProgress()) {
            traceEventStart(1943393412, changed, -1, "de.peltetro.lookup.NavigationWidget.<anonymous>.<anonymous>.<anonymous>.<anonymous> (MainScreen.kt:264)")
        }
        // This masks outerChanged with 14 and sets 64. For example, an outerChanged of 6 gives 6
        // or 64 = 70.
        PublicationDetailsScreen(modifier, navController, null, composer, outerChanged and 14 or 64, 4)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }

    override fun invoke(composable: AnimatedContentScope, it: NavBackStackEntry, composer: Composer, changed: Int): Unit = showContent(composable,it,composer,changed)
}
