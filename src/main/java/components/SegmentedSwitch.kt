/*
 * Draws a bordered, rounded row of segments and highlights the one at selectedItemIndex. The
 * caller keeps that index and updates it from onItemClick.
 */
package components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp

/**
 * A row of [itemsCount] segments, one of them selected; a tap on a segment calls [onItemClick]
 * with its index. [content] draws each segment.
 */
@Composable
fun SegmentedSwitch(
    modifier: Modifier = Modifier,
    itemModifier: Modifier = Modifier,
    itemsCount: Int,
    selectedItemIndex: Int,
    onItemClick: (Int) -> Unit,
    content: @Composable (Int) -> Unit,
) {
    // The same shape is used for clipping and for the border, so segment backgrounds follow the
    // rounded corners.
    val shape = RoundedCornerShape(8.dp)
    Row(modifier.clip(shape).border(1.dp, MaterialTheme.colors.onPrimary, shape)) {
        // A count of zero gives an empty row. An index outside 0 until itemsCount leaves every
        // segment unhighlighted.
        for (index in 0 until itemsCount) {
            val selected = index == selectedItemIndex
            // Each segment gets its own copy of itemModifier.
            Box(
                itemModifier
                    .background(if (selected) MaterialTheme.colors.onPrimary.copy(alpha = 0.3f) else Color.Transparent)
                    .selectable(selected = selected, role = Role.Tab, onClick = { onItemClick(index) }),
                contentAlignment = Alignment.Center,
            ) {
                content(index)
            }
        }
    }
}
