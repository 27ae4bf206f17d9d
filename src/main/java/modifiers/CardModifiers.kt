package modifiers

import androidx.compose.foundation.background
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

private val cardShape = RoundedCornerShape(4.dp)

/**
 * A card's surface behind the content, with rounded corners.
 */
@Composable
fun Modifier.cardBackground(): Modifier = clip(cardShape).background(MaterialTheme.colors.surface)

/**
 * A card's shadow of [elevation] around the content.
 */
fun Modifier.elevatedShadow(elevation: Dp): Modifier = shadow(elevation, cardShape)
