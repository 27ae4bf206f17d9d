package de.peltetro.lookup

/**
 * Sets only the argument type to v5.b0_2.m, with no default value.
 */
internal object NavArgTypeBuilderM : (v5.h_2) -> Unit {
    override fun invoke(navArgument: v5.h_2) {
        navArgument.d(v5.b0_2.m)
    }
}
