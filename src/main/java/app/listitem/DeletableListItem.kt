package app.listitem

import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import de.peltetro.physician.R

/**
 * A list row that can be swiped open to show its delete button: a swipe to the start checks it
 * (shows the button), a swipe to the end unchecks it. [onDelete] is called by the button.
 */
@Composable
fun DeletableListItem(
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    onDelete: () -> Unit,
    content: @Composable () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .pointerInput(checked) {
                detectHorizontalDragGestures { _, dragAmount ->
                    if (dragAmount < 0 && !checked) onCheckedChange(true)
                    if (dragAmount > 0 && checked) onCheckedChange(false)
                }
            },
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(modifier = Modifier.weight(1f)) { content() }
        if (checked) {
            IconButton(onClick = onDelete) {
                Icon(painterResource(R.drawable.ic_delete), contentDescription = stringResource(R.string.common_delete))
            }
        }
    }
}
