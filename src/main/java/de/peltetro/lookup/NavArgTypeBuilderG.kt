package de.peltetro.lookup

/**
 * Sets only the argument type to v5.b0_2.g, with no default value.
 */
internal object NavArgTypeBuilderG : (v5.h_2) -> Unit {
    override fun invoke(navArgument: v5.h_2) {
        navArgument.d(v5.b0_2.g)
    }
}
