package de.peltetro.lookup

import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavType

internal object StringNavArgument : (NavArgumentBuilder) -> Unit {
    override fun invoke(navArgument: NavArgumentBuilder) = configure(navArgument)

    fun configure(navArgument: NavArgumentBuilder) {
        with(navArgument) {
            // Only sets type = NavType.LongType. Unlike IntNavArgumentDefault, defaultValue is never set.
            this.type = NavType.LongType
        }
    }
}
