package library.card

import androidx.compose.runtime.Composable

import m6.b_2
import m6.o_2

import ui.list.QuadraticContainer

internal object LibraryCardCoverSingletons {
    /**
     * Every cover draws the same QuadraticContainer and ignores both the receiver and the
     * argument.
     */
    internal val coverContent: @Composable (o_2.(b_2.c_2.c_3) -> Unit) = {
        QuadraticContainer()
    }
}
