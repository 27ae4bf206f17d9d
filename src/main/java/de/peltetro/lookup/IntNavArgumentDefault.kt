package de.peltetro.lookup

import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavType

internal object IntNavArgumentDefault : (NavArgumentBuilder) -> Unit {
    override fun invoke(navArgument: NavArgumentBuilder) = configure(navArgument)

    fun configure(navArgument: NavArgumentBuilder) {
        with(navArgument) {
            this.type = NavType.IntType
            // Also sets defaultValue = -1 after type = NavType.IntType. The string builders never set defaultValue.
            this.defaultValue = -1
        }
    }
}
