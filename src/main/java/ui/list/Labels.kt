package ui.list

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.dp
import de.peltetro.lookup.ui.util.textSizeResource
import de.peltetro.physician.R

/**
 * A small label on a cover: the text on a rounded background, in the primary colour when it
 * stands for a link.
 */
@Composable
fun Label(
    modifier: Modifier = Modifier,
    text: String,
    isLink: Boolean = false,
) {
    ColoredLabel(
        modifier = modifier,
        text = text,
        containerColor = if (isLink) MaterialTheme.colors.primary else MaterialTheme.colors.surface,
        labelContainerColor = Color.Transparent,
        textColor = if (isLink) MaterialTheme.colors.onPrimary else MaterialTheme.colors.onSurface,
    )
}

/**
 * A small label in the given colours: the outer container, the text's own background and the
 * text.
 */
@Composable
fun ColoredLabel(
    modifier: Modifier = Modifier,
    text: String,
    containerColor: Color,
    labelContainerColor: Color,
    textColor: Color,
) {
    Box(modifier = modifier.background(containerColor, RoundedCornerShape(4.dp))) {
        Text(
            text = text,
            modifier = Modifier
                .background(labelContainerColor)
                .padding(horizontal = dimensionResource(R.dimen.space_small), vertical = 2.dp),
            color = textColor,
            fontSize = textSizeResource(R.dimen.text_label_small),
            maxLines = 1,
        )
    }
}
