/*
 * Shows one outlined button for every TextOperation constant in a row that scrolls sideways. A tap
 * passes that constant to onOperatorSelected, and the caller decides what to do with it.
 */
package app.search.widget

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import de.peltetro.lookup.ui.util.ComposeDimens
import state.TextOperation

/**
 * The row of smart-search operators (AND, OR, NOT, phrase, group, wildcard); a tap hands the
 * operator to [onOperatorSelected].
 */
@Composable
fun SmartSearchOperatorRow(
    modifier: Modifier = Modifier,
    onOperatorSelected: (TextOperation) -> Unit,
) {
    Row(modifier = modifier.horizontalScroll(rememberScrollState()).padding(horizontal = ComposeDimens.spacing(3))) {
        // values() returns the constants in declaration order, which fixes the order of the
        // buttons. A new constant gets its own button with no change needed here.
        TextOperation.values().forEach { operation ->
            OutlinedButton(
                onClick = { onOperatorSelected(operation) },
                modifier = Modifier.padding(end = ComposeDimens.spacing(1)),
            ) {
                Text(operation.label)
            }
        }
    }
}
