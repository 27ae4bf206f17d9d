package de.peltetro.lookup

/**
 * Same as NavArgTypeBuilderM: type v5.b0_2.m, no default value.
 */
internal object NavArgTypeBuilderMOnly : (v5.h_2) -> Unit {
    override fun invoke(navArgument: v5.h_2) {
        navArgument.d(v5.b0_2.m)
    }
}
