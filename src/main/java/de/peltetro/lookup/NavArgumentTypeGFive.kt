/*
 * Sets the given navigation argument builder's type to Long and changes nothing else on it.
 */
package de.peltetro.lookup

import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavType

object NavArgumentTypeGFive : Function1<NavArgumentBuilder, Unit> {
    override fun invoke(navArgument: NavArgumentBuilder) {
        navArgument.type = NavType.LongType
    }
}
