package de.peltetro.lookup

import v5.b0_2
import v5.h_2

internal object BooleanNavArgumentDefault : (h_2) -> Unit {
    override fun invoke(navArgument: h_2) = configure(navArgument)

    fun configure(navArgument: h_2) {
        with(navArgument) {
            this.d(b0_2.k)
            // Passes false to b after d(b0_2.k), as IntNavArgumentDefault passes -1.
            this.b(false)
        }
    }
}
