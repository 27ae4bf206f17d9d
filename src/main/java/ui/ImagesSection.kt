/*
 * Shows a list of image attachments under a counted header with an add action, as a horizontally
 * scrolling row of cards. Each card shows the picture and its OCR text. A tap passes the
 * attachment to onItemClick, and a long press opens a delete menu that reports through
 * onDeleteClick. The caller owns the list; the only local state is the scroll position, the last
 * seen list size and each card's menu flag.
 */
package ui

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import coil.compose.AsyncImage
import common.DeleteDropdownMenu
import components.coloredShadow
import de.peltetro.lookup.ui.util.imageModel
import de.peltetro.lookup.ui.util.scaledDp
import de.peltetro.physician.R
import app.model.Annotation2 as Attachment
import widgets.ImageOcrExtractedText

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun ImagesSection(modifier: Modifier = Modifier, items: List<Attachment.Image>, enabled: Boolean, onAddClick: () -> Unit, onItemClick: (Attachment.Image) -> Unit, onDeleteClick: (Attachment.Image) -> Unit) {
    val context = LocalContext.current
    // The header gets items.size as its count even when the content returns early for an empty
    // list, so the title and add action still show when there is no row.
    NotesHeader(modifier = modifier, title = stringResource(id = R.string.annotations_attachments_pictures), enabled = enabled, count = items.size, onAdd = onAddClick, content = {
        if (items.isEmpty()) return@NotesHeader
        val listState = rememberLazyListState()
        var lastSize by remember { mutableStateOf(items.size) }
        // Scrolls when the list gets larger
        LaunchedEffect(items.size) {
            // lastSize survives recomposition, so growing from 3 to 4 items jumps to index 0.
            // Shrinking from 4 to 3 only records the new size without scrolling.
            if (items.size > lastSize) listState.scrollToItem(0)
            lastSize = items.size
        }
        LazyRow(
            modifier = Modifier.padding(vertical = dimensionResource(id = R.dimen.space_x2)),
            state = listState,
            horizontalArrangement = Arrangement.spacedBy(dimensionResource(id = R.dimen.space_x2_5))
        ) {
            // Keying by uuid keeps each card's remembered state, such as previewVisible, with its
            // attachment when items are inserted or removed, instead of leaving it at a position.
            items(count = items.size, key = { index -> items[index].uuid }) { index ->
                if (index == 0) Spacer(modifier = Modifier.width(dimensionResource(id = R.dimen.space_x3)))
                Box(contentAlignment = Alignment.TopStart) {
                    // Each card tracks its own menu visibility, so opening one card's menu leaves
                    // the others closed.
                    var previewVisible by remember { mutableStateOf(false) }
                    // Width plus aspectRatio(1.42f) sets the height to width divided by 1.42.
                    // coloredShadow sits before clip, so the clip does not apply to it. When
                    // enabled is false the long-click handler is null, so the menu cannot open,
                    // but taps still work.
                    Column(
                        modifier = Modifier
                            .coloredShadow(MaterialTheme.colors.background, MaterialTheme.colors.primary, 0.25f, dimensionResource(id = R.dimen.rounded_corner_radius))
                            .width(dimensionResource(id = R.dimen.content_attachment_preview_width))
                            .aspectRatio(1.42f)
                            .clip(RoundedCornerShape(dimensionResource(id = R.dimen.space_x1)))
                            .combinedClickable(onLongClick = if (enabled) { { previewVisible = true } } else null, onClick = { onItemClick(items[index]) }),
                        verticalArrangement = Arrangement.SpaceEvenly,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // weight(1f) gives the image whatever height the OCR text leaves, and Crop
                        // fills that area.
                        AsyncImage(model = items[index].imageModel(context), contentDescription = null, modifier = Modifier.weight(1f), contentScale = ContentScale.Crop)
                        ImageOcrExtractedText(modifier = Modifier.padding(vertical = scaledDp(0.75f)), text = items[index].ocrText)
                    }
                    // The menu's visibility follows previewVisible, and dismissing the menu resets
                    // that flag.
                    DeleteDropdownMenu(
                        checked = previewVisible,
                        onDismiss = { previewVisible = false },
                        onDelete = { onDeleteClick(items[index]) }
                    )
                }
                // Spacers in the first and last items inset the row's ends, in addition to the
                // spacedBy gap. A single item gets both spacers.
                if (index == items.size - 1) Spacer(modifier = Modifier.width(dimensionResource(id = R.dimen.space_x3)))
            }
        }
    })
}
