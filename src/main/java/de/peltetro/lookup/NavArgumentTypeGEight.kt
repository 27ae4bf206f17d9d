/*
 * Configures a navigation argument builder so that the argument is typed as a Long.
 */
package de.peltetro.lookup

import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavType

object NavArgumentTypeGEight : Function1<NavArgumentBuilder, Unit> {
    override fun invoke(navArgument: NavArgumentBuilder) {
        navArgument.type = NavType.LongType
    }
}
