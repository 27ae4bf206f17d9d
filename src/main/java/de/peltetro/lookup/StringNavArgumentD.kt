package de.peltetro.lookup

import v5.b0_2
import v5.h_2

internal object StringNavArgumentD : (h_2) -> Unit {
    override fun invoke(navArgument: h_2) = configure(navArgument)

    fun configure(navArgument: h_2) {
        with(navArgument) {
            // Calls d(b0_2.g) only. No value is passed to b or c.
            this.d(b0_2.g)
        }
    }
}
