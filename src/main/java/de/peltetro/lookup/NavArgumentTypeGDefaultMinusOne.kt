/*
 * Types a navigation argument as Long and sets its default to -1, which is the value used when no
 * argument is supplied.
 */
package de.peltetro.lookup

import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavType

object NavArgumentTypeGDefaultMinusOne : Function1<NavArgumentBuilder, Unit> {
    override fun invoke(navArgument: NavArgumentBuilder) {
        navArgument.type = NavType.LongType
        navArgument.defaultValue = -1L
    }
}
