package de.peltetro.lookup

/**
 * Argument of type v5.b0_2.k whose default value is false.
 */
internal object NavArgFalseDefault : (v5.h_2) -> Unit {
    override fun invoke(navArgument: v5.h_2) {
        navArgument.d(v5.b0_2.k)
        navArgument.b(false)
    }
}
