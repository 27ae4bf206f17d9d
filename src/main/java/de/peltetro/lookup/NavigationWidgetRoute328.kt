/*
 * Renders SettingsAppearanceScreen as the body of a four-argument content callback, capturing only
 * the controller. The screen gets null in its first two slots and a fixed flag value of 512, so
 * nothing from any caller's bitmask reaches it.
 */
package de.peltetro.lookup

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import appearance.SettingsAppearanceScreen

class NavigationWidgetRoute328(private val navController: NavHostController) : Function4<AnimatedContentScope, NavBackStackEntry, Composer, Int, Unit> {
    fun showContent(composable: AnimatedContentScope, it: NavBackStackEntry, composer: Composer, changed: Int) {
        // Trace events are emitted only while a trace is running, and the per-call changed value
        // is recorded with the start event.
        if (isTraceInProgress()) {
            traceEventStart(-407211951, changed, -1, "de.peltetro.lookup.NavigationWidget.<anonymous>.<anonymous>.<anonymous>.<anonymous> (MainScreen.kt:328)")
        }
        // Only the controller varies between instances; every other argument is a literal.
        SettingsAppearanceScreen(null, null, navController, composer, 512, 3)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }

    override fun invoke(composable: AnimatedContentScope, it: NavBackStackEntry, composer: Composer, changed: Int): Unit = showContent(composable,it,composer,changed)
}
