/*
 * Turns finished horizontal drags into onRevealed requests and leaves the open state to the
 * caller, so the row moves only when a new isRevealed comes back. Drag deltas are summed in a
 * remembered float that each drag start resets, and only the sign of that sum counts when the drag
 * stops.
 */
package list

import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.width
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import de.peltetro.physician.R

/**
 * A list row that a swipe to the left opens onto a delete button behind it, and a swipe to the
 * right closes. [onRevealed] tells each opening and closing; [isRevealed] says how to show it.
 * Without [enabled] the row does not move.
 */
@Composable
fun SwipeRevealBox(
    modifier: Modifier = Modifier,
    enabled: Boolean,
    isRevealed: Boolean,
    onRevealed: (Boolean) -> Unit,
    onDelete: () -> Unit,
    content: @Composable () -> Unit,
) {
    // Used for both the button's width and the content's offset, so the shifted content uncovers
    // exactly the button and no more.
    val revealWidth = 64.dp
    // Net drag distance in pixels. For example, moves of -30 and then +10 leave -20, which asks to
    // open a closed row, while a net 0 changes nothing.
    val dragged = remember { mutableFloatStateOf(0f) }
    // Min intrinsic height makes the row exactly as tall as its content, so the button's
    // fillMaxHeight matches the row instead of stretching it.
    Box(modifier = modifier.height(IntrinsicSize.Min)) {
        if (isRevealed) {
            IconButton(
                onClick = onDelete,
                modifier = Modifier.align(Alignment.CenterEnd).width(revealWidth).fillMaxHeight(),
            ) {
                Icon(
                    painter = painterResource(R.drawable.ic_delete),
                    contentDescription = stringResource(R.string.common_delete),
                    tint = MaterialTheme.colors.error,
                )
            }
        }
        // Drawn after the button, so it covers it. The content does not follow the finger; it
        // jumps by revealWidth once the caller flips isRevealed.
        Box(
            modifier = Modifier
                .offset(x = if (isRevealed) -revealWidth else 0.dp)
                .draggable(
                    orientation = Orientation.Horizontal,
                    enabled = enabled,
                    state = rememberDraggableState { dragged.floatValue += it },
                    onDragStarted = { dragged.floatValue = 0f },
                    onDragStopped = {
                        if (dragged.floatValue < 0f && !isRevealed) onRevealed(true)
                        if (dragged.floatValue > 0f && isRevealed) onRevealed(false)
                    },
                ),
        ) {
            content()
        }
    }
}
