/*
 * Shows a horizontal row of PDF attachment cards under a notes header and lets the user add new
 * PDFs through the system file picker. The picker result is turned into a display name and URI and
 * handed to onAddPdf; the caller is expected to update items, which this composable only reads.
 * The row scrolls back to the start whenever items grows. When editable, a long press on a card
 * opens a delete menu whose confirmation goes to onDeleteClick, and a plain click always goes to
 * onItemClick.
 */
package ui

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import common.DeleteDropdownMenu
import components.coloredShadow
import components.SubtitleText
import de.peltetro.lookup.ui.util.UriHelper
import de.peltetro.lookup.ui.util.spacing
import de.peltetro.lookup.ui.util.textUnitResource
import de.peltetro.physician.R
import app.model.Annotation2 as Annotation

/**
 * Displays the attachment area for PDF files.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun PdfSection(
    modifier: Modifier = Modifier,
    items: List<Annotation.Pdf>,
    editable: Boolean,
    onAddPdf: (String, Uri) -> Unit,
    onItemClick: (Annotation.Pdf) -> Unit,
    onDeleteClick: (Annotation.Pdf) -> Unit,
) {
    // Captured here because the picker result callback runs outside composition and still needs a
    // Context to resolve the file name.
    val context = LocalContext.current

    // Launcher for picking PDF files via system file picker
    val pickMediaLauncher =
        rememberLauncherForActivityResult(
            contract = ActivityResultContracts.GetContent(),
            onResult = { uri ->
                uri?.let {
                    // GetContent yields a null URI when the user cancels, so this branch only runs
                    // for an actual pick.
                    val pickedFileName = UriHelper.resolveName(uri, context)
                    // A name that cannot be resolved becomes an empty string rather than skipping
                    // the add, so the PDF is still attached.
                    onAddPdf(pickedFileName ?: "", it)
                }
            },
        )

    // The header count and the add action stay available even when the list is empty; only the
    // card row is skipped by the early return below.
    NotesHeader(modifier = modifier,
        title = stringResource(R.string.annotations_attachments_pdf),
        enabled = editable,
        count = items.size,
        onAdd = { pickMediaLauncher.launch("application/pdf") },
        content = {
            if (items.isEmpty()) return@NotesHeader

            val listState = rememberLazyListState()

            var countBeforeUpdate by remember { mutableStateOf(items.size) }

            // Scroll back to the first item when the list has grown
            LaunchedEffect(key1 = items.size) {
                // Only growth triggers a scroll: going from 3 to 4 items jumps to index 0, while a
                // deletion from 4 to 3 just records the new size. On first composition the stored
                // size equals the current size, so nothing scrolls.
                if (items.size > countBeforeUpdate) {
                    // Scrolling to the start is what makes a newly added PDF visible, which
                    // assumes new items appear at the front of the list.
                    listState.scrollToItem(0)
                }
                // Recorded after the comparison so the next size change is measured against this
                // one.
                countBeforeUpdate = items.size
            }

            LazyRow(
                modifier = Modifier.padding(vertical = dimensionResource(R.dimen.space_x2)),
                state = listState,
                horizontalArrangement = Arrangement.spacedBy(
                    dimensionResource(R.dimen.space_x2_5)
                ),
            ) {
                // Keying by uuid keeps each card's remembered menu state attached to its item when
                // items are inserted or removed ahead of it.
                items(
                    count = items.size,
                    key = { index -> items[index].uuid },
                    itemContent = { index ->
                        if (index == 0) Spacer(modifier = Modifier.width(dimensionResource(R.dimen.space_x3)))

                        Box {
                            // Per-card flag that drives the delete menu; it is remembered under
                            // the item key, so it survives scrolling within the composition but
                            // not removal of the item.
                            var showPreview by remember { mutableStateOf(false) }

                            // Width is fixed by a dimension resource and height follows from the
                            // aspect ratio, so every card has the same size regardless of name
                            // length.
                            Column(
                                modifier = Modifier
                                    .width(dimensionResource(R.dimen.content_attachment_preview_width))
                                    .aspectRatio(PDF_PREVIEW_ASPECT_RATIO)
                                    .coloredShadow(
                                        MaterialTheme.colors.onBackground,
                                        MaterialTheme.colors.secondary,
                                        0.25f,
                                        dimensionResource(R.dimen.rounded_corner_radius),
                                    )
                                    .clip(RoundedCornerShape(5.dp))
                                    .combinedClickable(
                                        onLongClick = if (editable) {
                                            { showPreview = true }
                                        } else {
                                            // Passing null removes the long-press gesture
                                            // entirely, so a read-only section can never open the
                                            // delete menu.
                                            null
                                        },
                                        onClick = { onItemClick(items[index]) },
                                    ),
                                verticalArrangement = Arrangement.Bottom,
                                horizontalAlignment = Alignment.CenterHorizontally,
                            ) {
                                // The name is capped at two centred lines with an ellipsis so long
                                // file names cannot push the icon and subtitle out of the
                                // fixed-height card.
                                Text(
                                    modifier = Modifier.padding(
                                        start = dimensionResource(R.dimen.space_x2),
                                        end = dimensionResource(R.dimen.space_x2),
                                    ),
                                    text = items[index].name,
                                    textAlign = TextAlign.Center,
                                    fontSize = textUnitResource(R.dimen.text_label_very_small),
                                    overflow = TextOverflow.Ellipsis,
                                    maxLines = 2,
                                )
                                // Decorative only, hence no content description.
                                Icon(
                                    painter = painterResource(R.drawable.ic_note),
                                    contentDescription = null,
                                    modifier = Modifier
                                        .padding(top = spacing(0.5f))
                                        .size(36.dp),
                                )
                                // Sits at the bottom of the card because the column arranges its
                                // children toward the bottom edge.
                                SubtitleText(
                                    modifier = Modifier
                                        .padding(top = spacing(1.5f), bottom = spacing(0.75f)),
                                    text = items[index].subtitle,
                                )
                            }
                            // Opened by the long press above and closed through onDismiss;
                            // deleting passes the current item to the caller.
                            DeleteDropdownMenu(
                                checked = showPreview,
                                onDismiss = { showPreview = false },
                                onDelete = { onDeleteClick(items[index]) },
                            )
                        }

                        if (index == items.size - 1) Spacer(modifier = Modifier.width(dimensionResource(R.dimen.space_x3)))
                    }
                )
            }
        }
    )
}

// Width-to-height ratio of the PDF preview card
private const val PDF_PREVIEW_ASPECT_RATIO = 1.42f
