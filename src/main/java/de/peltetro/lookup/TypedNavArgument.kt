package de.peltetro.lookup

import v5.b0_2
import v5.h_2

internal object TypedNavArgument : (h_2) -> Unit {
    override fun invoke(navArgument: h_2) = configure(navArgument)

    fun configure(navArgument: h_2) {
        with(navArgument) {
            // Calls d with b0_2.m and nothing else, unlike NullableTypedNavArgument.
            this.d(b0_2.m)
        }
    }
}
