package de.peltetro.lookup

/**
 * Argument of type v5.b0_2.m whose default value is an empty string.
 */
internal object NavArgEmptyStringDefault : (v5.h_2) -> Unit {
    override fun invoke(navArgument: v5.h_2) {
        navArgument.d(v5.b0_2.m)
        navArgument.b("")
    }
}
