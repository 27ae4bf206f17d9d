package de.peltetro.lookup

import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavType

/**
 * Same as NavArgTypeBuilderM: type NavType.StringType, no default value.
 */
internal object NavArgTypeBuilderMOnly : (NavArgumentBuilder) -> Unit {
    override fun invoke(navArgument: NavArgumentBuilder) {
        navArgument.type = NavType.StringType
    }
}
