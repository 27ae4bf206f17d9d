package de.peltetro.lookup

import v5.b0_2
import v5.h_2

internal object NullableTypedNavArgument : (h_2) -> Unit {
    override fun invoke(navArgument: h_2) = configure(navArgument)

    fun configure(navArgument: h_2) {
        with(navArgument) {
            this.d(b0_2.m)
            // Adds c(true) and b(null) to the d(b0_2.m) call that TypedNavArgument makes.
            this.c(true)
            this.b(null)
        }
    }
}
