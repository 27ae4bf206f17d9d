/*
 * Renders one annotation as a list entry inside a SwipeRevealBox. The caller owns the revealed
 * state: it passes in annotationRevealedId and receives changes through onRevealed. Swiping, and
 * with it delete, is gated on annotation.isEditable. The content is a clickable column on the
 * surface color. It holds a header row with the page label and three icon buttons, then the
 * annotation text, then AnnotationContent. Every user action is forwarded unchanged to the
 * callbacks.
 */
package annotation.widget

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import de.peltetro.lookup.ui.util.ComposeDimens
import de.peltetro.physician.R
import list.SwipeRevealBox
import app.model.PlacedAnnotation
import reader.annotationText

/**
 * Widget for rendering an annotation in a list.
 */
@Composable
fun AnnotationItem(
    modifier: Modifier = Modifier,
    annotation: PlacedAnnotation,
    annotationRevealedId: String?,
    uuid: String?,
    onAttachmentsClick: () -> Unit,
    onFoldersClick: () -> Unit,
    onShareClick: () -> Unit,
    onDeleteClick: () -> Unit,
    onClick: () -> Unit,
    onRevealed: (Boolean) -> Unit,
) {
    // the icon size in dp
    val iconSize = dimensionResource(id = R.dimen.common_icon_size)

    // Swiping is enabled only for editable annotations. The item shows revealed only while its
    // uuid equals annotationRevealedId.
    SwipeRevealBox(
        modifier = modifier,
        enabled = annotation.isEditable,
        isRevealed = uuid == annotationRevealedId,
        onRevealed = onRevealed,
        onDelete = onDeleteClick,
        content = {
            val commonSpace = dimensionResource(id = R.dimen.space_x3)
            Column(
                modifier = Modifier
                    .background(MaterialTheme.colors.surface)
                    .clickable { onClick() }
                    .padding(
                        start = commonSpace,
                        bottom = dimensionResource(id = R.dimen.space_x2)
                    ),
            ) {
                // the small spacing around the icons
                val gap = dimensionResource(id = R.dimen.space_x1)

                // the size of an icon button
                val innerIconSpacing = gap + iconSize + gap

                // The end padding is commonSpace - gap because the last button already carries a
                // gap of empty space on each side of its icon. For example, if gap is 4dp and
                // iconSize 24dp, each button is 32dp and the share icon's visible edge ends
                // exactly commonSpace from the right. That matches the end padding of the text and
                // content below.
                Row(
                    modifier = Modifier
                        .padding(
                            top = gap,
                            end = commonSpace - gap
                        ),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The header takes its natural width, and the spacer after it absorbs the
                    // rest.
                    AnnotationHeader(annotation = annotation)

                    // With weight 1f the spacer takes all leftover width, pushing the three
                    // buttons to the row's end whatever the header's length.
                    Spacer(modifier = Modifier.weight(1f))

                    // The attachments button stays enabled for non-editable annotations too. Its
                    // size of gap + iconSize + gap gives a touch target larger than the icon
                    // itself.
                    IconButton(
                        onClick = onAttachmentsClick,
                        modifier = Modifier.size(innerIconSpacing),
                    ) {
                        // The icon is sized explicitly to iconSize, so it sits centered within the
                        // larger button with a gap on each side.
                        Icon(
                            painter = painterResource(id = R.drawable.ic_attachment),
                            contentDescription = stringResource(R.string.annotations_attachments_title),
                            modifier = Modifier.size(iconSize),
                        )
                    }

                    // Like swiping, adding to a folder is offered only for editable annotations;
                    // otherwise the button shows disabled.
                    IconButton(
                        onClick = onFoldersClick,
                        modifier = Modifier.size(innerIconSpacing),
                        enabled = annotation.isEditable,
                    ) {
                        Icon(
                            painter = painterResource(id = R.drawable.ic_folder),
                            contentDescription = stringResource(R.string.annotations_menu_folder),
                            modifier = Modifier.size(iconSize),
                        )
                    }

                    // Sharing is always enabled, regardless of isEditable.
                    IconButton(
                        onClick = onShareClick,
                        modifier = Modifier.size(innerIconSpacing),
                    ) {
                        Icon(
                            painter = painterResource(id = R.drawable.ic_share),
                            contentDescription = stringResource(R.string.common_share),
                            modifier = Modifier.size(iconSize),
                        )
                    }
                }
                // The offset shifts the drawn text up by gap without changing its measured layout.
                // AnnotationContent therefore keeps its position, while the text moves closer to
                // the header row.
                Text(
                    text = annotationText(annotation),
                    modifier = Modifier
                        .padding(end = commonSpace)
                        .offset(y = -gap),
                    fontSize = ComposeDimens.textSize(R.dimen.text_label_very_small),
                )
                // The content gets the same commonSpace end padding as the text above, with 5
                // passed as its third argument.
                AnnotationContent(Modifier.padding(end = commonSpace), annotation, 5)
            }
        }
    )
}
