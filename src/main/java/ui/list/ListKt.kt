/*
 * Compose building blocks for list rows: a divider, plain tappable titles, a general row with
 * optional leading and trailing slots and secondary text, a collapsing row built on that general
 * row, and rows with a checkbox, a radio button or a checkmark. Each title is drawn through the
 * private ListTitle, which fixes the colour and ellipsis and defaults to one line unless a caller
 * passes maxLines. Indentation adds space_medium per indentLevel to the start inset. The divider
 * and ListItemAdvanced use the same formula at levels above zero, so indented dividers line up
 * with indented rows. The selection rows are stateless: the caller holds checked or selected, and
 * the row only reports taps.
 */
package ui.list

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Checkbox
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.RadioButton
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import de.peltetro.lookup.ui.util.ComposeDimens
import de.peltetro.physician.R
import ui.text.CharSequenceText

/**
 * At indentLevel 0 the divider spans the full width with no inset. At any other level the inset is
 * space_x3 + space_medium * indentLevel, so level 2 gives space_x3 + 2 * space_medium, matching
 * the start padding of a ListItemAdvanced at level 2.
 */
@Composable
fun ListDivider(
    modifier: Modifier = Modifier,
    indentLevel: Int = 0,
    thickness: Dp = 0.5.dp,
) {
    Divider(
        modifier = modifier.padding(
            start = if (indentLevel == 0) 0.dp else dimensionResource(R.dimen.space_x3) +
                    dimensionResource(R.dimen.space_medium) * indentLevel
        ),
        color = MaterialTheme.colors.primary.copy(alpha = 0.5f),
        thickness = thickness
    )
}

/**
 * The clickable is applied before fillMaxWidth and padding, so the tap area covers the padding
 * too. maxLines is set to Int.MAX_VALUE to override ListTitle's one-line default, which lets long
 * titles wrap.
 */
@Composable
fun ListItem(
    modifier: Modifier = Modifier,
    title: String,
    onClick: () -> Unit,
) {
    ListTitle(
        modifier = modifier
            .clickable(onClick = onClick)
            .fillMaxWidth()
            .padding(horizontal = dimensionResource(R.dimen.space_big), vertical = dimensionResource(R.dimen.space_x2_5)),
        title = title,
        maxLines = Int.MAX_VALUE,
    )
}

/**
 * The caller's modifier goes on the Surface, and the inner Row carries the background, click
 * handling, minimum height and padding. Because background and combinedClickable come before
 * padding, the padded area is both tinted and tappable. A null onLongClick leaves long presses
 * unhandled. The Row always centres its children vertically; the verticalAlignment parameter only
 * reaches the title and secondary text inside ListTitleWithSecondaryText.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun ListItemAdvanced(
    title: CharSequence,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    onLongClick: (() -> Unit)? = null,
    secondaryText: CharSequence? = null,
    backgroundColor: Color = MaterialTheme.colors.primary.copy(alpha = 0.1f),
    indentLevel: Int = 0,
    leadingContent: @Composable (() -> Unit)? = null,
    trailingContent: @Composable (() -> Unit)? = null,
    fontWeight: FontWeight? = null,
    verticalAlignment: Alignment.Vertical = Alignment.Top,
    maxLines: Int = Int.MAX_VALUE,
) {
    Surface(
        modifier = modifier
    ) {
        Row(
            modifier = Modifier
                .background(backgroundColor)
                .combinedClickable(onLongClick = onLongClick, onClick = onClick)
                .defaultMinSize(minHeight = dimensionResource(R.dimen.list_item_min_height))
                .padding(
                    start = dimensionResource(R.dimen.space_x3) +
                            dimensionResource(R.dimen.space_medium) * indentLevel,
                    end = dimensionResource(R.dimen.space_x2)
                ),
            verticalAlignment = Alignment.CenterVertically
        ) {
            leadingContent?.invoke()
            // weight(1f) gives the title block the width left over after the slots and spacer,
            // which keeps trailingContent pushed to the end edge.
            ListTitleWithSecondaryText(
                title = title,
                modifier = Modifier.weight(1f),
                secondaryText = secondaryText,
                fontWeight = fontWeight,
                verticalAlignment = verticalAlignment,
                maxLines = maxLines,
            )
            // This spacer is always composed, even when trailingContent is null, so a row with no
            // trailing slot still ends with space_x2 of gap plus the space_x2 end padding.
            Spacer(
                modifier = Modifier.width(dimensionResource(R.dimen.space_x2))
            )
            trailingContent?.invoke()
        }
    }
}

/**
 * The composable holds no expanded state of its own: a tap calls onClick with the requested new
 * value, so a collapsed item (expanded = false) calls onClick(true), and the caller must feed that
 * back in as expanded. onClickAction is wired to long press, not to tap.
 */
@Composable
fun ListItemCollapsing(
    title: CharSequence,
    expanded: Boolean,
    onClick: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    onClickAction: (() -> Unit)? = null,
    secondaryText: CharSequence? = null,
    backgroundColor: Color = MaterialTheme.colors.primary.copy(alpha = 0.1f),
    indentLevel: Int = 0,
    leadingContent: @Composable (() -> Unit)? = null,
    trailingContent: @Composable (() -> Unit)? = null,
    maxLines: Int = Int.MAX_VALUE,
) {
    // The expand arrow is turned upside down while the item is expanded
    val rotation by animateFloatAsState(
        if (expanded) 180f else 0f
    )

    // fontWeight and verticalAlignment are not passed, so ListItemAdvanced's defaults apply here.
    ListItemAdvanced(
        title = title,
        secondaryText = secondaryText,
        modifier = modifier,
        onLongClick = onClickAction,
        backgroundColor = backgroundColor,
        indentLevel = indentLevel,
        maxLines = maxLines,
        leadingContent = leadingContent,
        onClick = { onClick(!expanded) },
        trailingContent = {
            trailingContent?.invoke()
            Icon(
                painter = painterResource(id = R.drawable.ic_expand),
                contentDescription = null,
                modifier = Modifier
                    .rotate(rotation)
            )
        }
    )
}

/**
 * Indentation is applied as start padding on the title inside the row rather than on the row
 * itself, so the row always begins at space_x3.
 */
@Composable
fun ListItemCheckbox(
    modifier: Modifier = Modifier,
    title: CharSequence,
    checked: Boolean,
    indentLevel: Int = 0,
    onCheckChanged: (Boolean) -> Unit
) {
    Row(
        modifier = modifier
            .clickable { onCheckChanged(!checked) }
            .padding(
                start = dimensionResource(R.dimen.space_x3),
                end = dimensionResource(R.dimen.space_x2)
            ),
        verticalAlignment = Alignment.CenterVertically
    ) {
        ListTitle(
            title = title,
            modifier = Modifier
                .weight(1f)
                .padding(
                    top = dimensionResource(R.dimen.space_x2),
                    bottom = dimensionResource(R.dimen.space_x2),
                    start = dimensionResource(R.dimen.space_medium) * indentLevel,
                    end = dimensionResource(R.dimen.space_x2_5)
                )
        )

        // onCheckedChange = null leaves the checkbox for display only, so taps are handled by the
        // row's clickable. scale(0.8f) only shrinks the drawing; the layout slot stays at
        // list_item_end_icon_size.
        Checkbox(
            checked = checked,
            onCheckedChange = null,
            modifier = Modifier
                .scale(0.8f)
                .size(
                    size = dimensionResource(R.dimen.list_item_end_icon_size)
                ),
        )
    }
}

/**
 * onClick is called on every enabled tap, whatever the value of selected, so the caller decides
 * whether reselecting does anything.
 */
@Composable
fun ListItemRadioButton(
    modifier: Modifier = Modifier,
    text: String,
    selected: Boolean,
    enabled: Boolean = true,
    indentLevel: Int = 0,
    onClick: () -> Unit
) {
    Row(
        modifier = (if (enabled) modifier.clickable(onClick = onClick) else modifier)
            .padding(
                start = dimensionResource(R.dimen.space_x3),
                end = dimensionResource(R.dimen.space_x2)
            )
            .alpha(if (enabled) 1f else 0.5f),
        verticalAlignment = Alignment.CenterVertically
    ) {
        ListTitle(
            title = text,
            modifier = Modifier
                .weight(1f)
                .padding(
                    top = dimensionResource(R.dimen.space_x2),
                    bottom = dimensionResource(R.dimen.space_x2),
                    start = dimensionResource(R.dimen.space_medium) * indentLevel,
                    end = dimensionResource(R.dimen.space_x2_5)
                )
        )

        RadioButton(
            selected = selected,
            onClick = null,
            modifier = Modifier
                .scale(0.8f)
                .size(
                    size = dimensionResource(R.dimen.list_item_end_icon_size)
                ),
        )
    }
}

@Composable
fun ListItemWithCheckmark(
    modifier: Modifier = Modifier,
    title: String,
    checked: Boolean,
    onClick: () -> Unit
) {
    Row(
        modifier = modifier
            .clickable(onClick = onClick)
            .padding(horizontal = dimensionResource(R.dimen.space_big)),
        verticalAlignment = Alignment.CenterVertically
    ) {
        ListTitle(
            modifier = Modifier
                .weight(1f)
                .padding(vertical = dimensionResource(R.dimen.space_x2_5)),
            title = title
        )
        // When unchecked, neither the spacer nor the icon is composed, so the weighted title takes
        // the full row width.
        if (checked) {
            Spacer(modifier = Modifier.width(dimensionResource(R.dimen.space_big)))
            Icon(
                painter = painterResource(id = R.drawable.ic_check),
                contentDescription = null,
                modifier = Modifier
                    .size(dimensionResource(R.dimen.list_item_end_icon_size)),
                tint = MaterialTheme.colors.onSurface
            )
        }
    }
}

/**
 * fontSize is a dimension resource id, not a size, and ComposeDimens.textSize turns it into the
 * text size. Titles default to a single line and end with an ellipsis when cut off.
 */
@Composable
private fun ListTitle(
    title: CharSequence,
    modifier: Modifier = Modifier,
    fontSize: Int = R.dimen.text_list_item_title,
    fontWeight: FontWeight? = null,
    maxLines: Int = 1
) {
    CharSequenceText(
        modifier = modifier,
        text = title,
        color = MaterialTheme.colors.onSurface,
        fontSize = ComposeDimens.textSize(fontSize),
        fontWeight = fontWeight,
        overflow = TextOverflow.Ellipsis,
        maxLines = maxLines
    )
}

/**
 * The title has weight(1f) but the secondary text does not, so Row measures the secondary text
 * first at its natural width and the title gets whatever space is left, shrinking or ellipsizing
 * as needed.
 */
@Composable
private fun ListTitleWithSecondaryText(
    title: CharSequence,
    modifier: Modifier = Modifier,
    secondaryText: CharSequence? = null,
    fontWeight: FontWeight? = null,
    verticalAlignment: Alignment.Vertical = Alignment.Top,
    maxLines: Int = Int.MAX_VALUE,
) {
    Row(
        modifier = modifier.fillMaxWidth(),
        verticalAlignment = verticalAlignment
    ) {
        ListTitle(
            modifier = Modifier.weight(1f),
            title = title,
            fontWeight = fontWeight,
            maxLines = maxLines,
        )
        // A null secondaryText composes neither the spacer nor the text. A non-null one is drawn
        // at half alpha, limited by ListTitle's one-line default.
        if (secondaryText != null) {
            Spacer(Modifier.width(dimensionResource(R.dimen.space_x2)))
            ListTitle(
                modifier = Modifier.alpha(0.5f),
                title = secondaryText
            )
        }
    }
}
