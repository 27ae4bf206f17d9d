/*
 * Navigation option that pops the back stack up to the library route, keeping it.
 */
package de.peltetro.lookup.ui.reader

import androidx.navigation.NavOptionsBuilder

private class NavigateToLibrary : (NavOptionsBuilder) -> Unit {
    override fun invoke(builder: NavOptionsBuilder) = builder.popUpTo("library", PopUpToNonInclusive())
}
