package de.peltetro.lookup

import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavType

/**
 * Argument of type NavType.StringType whose default value is an empty string.
 */
internal object NavArgEmptyStringDefault : (NavArgumentBuilder) -> Unit {
    override fun invoke(navArgument: NavArgumentBuilder) {
        navArgument.type = NavType.StringType
        navArgument.defaultValue = ""
    }
}
