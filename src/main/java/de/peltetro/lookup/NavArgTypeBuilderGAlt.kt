package de.peltetro.lookup

/**
 * Same as NavArgTypeBuilderG: type v5.b0_2.g, no default value.
 */
internal object NavArgTypeBuilderGAlt : (v5.h_2) -> Unit {
    override fun invoke(navArgument: v5.h_2) {
        navArgument.d(v5.b0_2.g)
    }
}
