package de.peltetro.lookup

import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavType

internal object TypedNavArgumentB : (NavArgumentBuilder) -> Unit {
    override fun invoke(navArgument: NavArgumentBuilder) = configure(navArgument)

    fun configure(navArgument: NavArgumentBuilder) {
        with(navArgument) {
            // Same as TypedNavArgument: type = NavType.StringType only, with no nullable or defaultValue set.
            this.type = NavType.StringType
        }
    }
}
