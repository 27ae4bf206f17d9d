/*
 * Configures a navigation argument as a boolean with a default of false, so a route using it can
 * be reached without supplying the value.
 */
package de.peltetro.lookup

import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavType

internal object BooleanNavArgumentDefault : (NavArgumentBuilder) -> Unit {
    /**
     * invoke forwards to configure, so the object can be passed wherever a NavArgumentBuilder
     * lambda is expected.
     */
    override fun invoke(navArgument: NavArgumentBuilder) = configure(navArgument)

    fun configure(navArgument: NavArgumentBuilder) {
        with(navArgument) {
            this.type = NavType.BoolType
            // Sets defaultValue = false after type = NavType.BoolType, as IntNavArgumentDefault sets -1.
            this.defaultValue = false
        }
    }
}
