package de.peltetro.lookup

import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavType

internal object NullableTypedNavArgument : (NavArgumentBuilder) -> Unit {
    override fun invoke(navArgument: NavArgumentBuilder) = configure(navArgument)

    fun configure(navArgument: NavArgumentBuilder) {
        with(navArgument) {
            this.type = NavType.StringType
            // Adds nullable = true and defaultValue = null to the type = NavType.StringType that TypedNavArgument sets.
            this.nullable = true
            this.defaultValue = null
        }
    }
}
