package de.peltetro.lookup

import v5.b0_2
import v5.h_2

internal object StringNavArgument : (h_2) -> Unit {
    override fun invoke(navArgument: h_2) = configure(navArgument)

    fun configure(navArgument: h_2) {
        with(navArgument) {
            // Only calls d(b0_2.g). Unlike IntNavArgumentDefault, b is never called.
            this.d(b0_2.g)
        }
    }
}
