package de.peltetro.lookup

import v5.b0_2
import v5.h_2

internal object IntNavArgumentDefault : (h_2) -> Unit {
    override fun invoke(navArgument: h_2) = configure(navArgument)

    fun configure(navArgument: h_2) {
        with(navArgument) {
            this.d(b0_2.d)
            // Also passes -1 to b after d(b0_2.d). The string builders never call b.
            this.b(-1)
        }
    }
}
