package de.peltetro.lookup

import v5.b0_2
import v5.h_2

internal object TypedNavArgumentB : (h_2) -> Unit {
    override fun invoke(navArgument: h_2) = configure(navArgument)

    fun configure(navArgument: h_2) {
        with(navArgument) {
            // Same as TypedNavArgument: d(b0_2.m) only, with no c or b call.
            this.d(b0_2.m)
        }
    }
}
