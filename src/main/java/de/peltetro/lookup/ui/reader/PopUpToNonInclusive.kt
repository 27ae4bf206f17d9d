/*
 * Configures a pop-up-to so that the target destination itself stays on the back stack.
 */
package de.peltetro.lookup.ui.reader

import androidx.navigation.PopUpToBuilder

internal class PopUpToNonInclusive : (PopUpToBuilder) -> Unit {
    override fun invoke(builder: PopUpToBuilder) {
        builder.inclusive = false
    }
}
