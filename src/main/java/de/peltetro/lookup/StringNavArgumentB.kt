package de.peltetro.lookup

import v5.b0_2
import v5.h_2

internal object StringNavArgumentB : (h_2) -> Unit {
    override fun invoke(navArgument: h_2) = configure(navArgument)

    fun configure(navArgument: h_2) {
        with(navArgument) {
            // Same as StringNavArgument: d(b0_2.g) only, and b is never called.
            this.d(b0_2.g)
        }
    }
}
