/*
 * Marks a navigation argument as an Int by assigning the integer type to the builder passed in.
 */
package de.peltetro.lookup

import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavType

object NavArgumentTypeDTwo : Function1<NavArgumentBuilder, Unit> {
    override fun invoke(navArgument: NavArgumentBuilder) {
        navArgument.type = NavType.IntType
    }
}
