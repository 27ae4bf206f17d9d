package components

import androidx.annotation.DrawableRes
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

/**
 * An icon button of a bar drawn from [icon] in the bar's content colour, with a small dot in its
 * corner when [showBadge]; [selected] draws it in the secondary colour.
 */
@Composable
fun AppIconButton(
    @DrawableRes icon: Int,
    modifier: Modifier = Modifier,
    showBadge: Boolean = false,
    selected: Boolean = false,
    contentDescription: String? = null,
    onClick: () -> Unit,
) {
    IconButton(onClick = onClick, modifier = modifier) {
        Box {
            Icon(
                painter = painterResource(icon),
                contentDescription = contentDescription,
                tint = if (selected) MaterialTheme.colors.secondary else MaterialTheme.colors.onPrimary,
            )
            if (showBadge) {
                Box(
                    Modifier
                        .align(Alignment.TopEnd)
                        .size(6.dp)
                        .background(MaterialTheme.colors.error, CircleShape)
                )
            }
        }
    }
}
