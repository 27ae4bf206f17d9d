package de.peltetro.lookup

import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavType

internal object StringNavArgumentB : (NavArgumentBuilder) -> Unit {
    override fun invoke(navArgument: NavArgumentBuilder) = configure(navArgument)

    fun configure(navArgument: NavArgumentBuilder) {
        with(navArgument) {
            // Same as StringNavArgument: type = NavType.LongType only, and defaultValue is never set.
            this.type = NavType.LongType
        }
    }
}
