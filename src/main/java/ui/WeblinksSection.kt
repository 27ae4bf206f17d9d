/*
 * Shows a header with the weblink count and a list of swipeable rows, one per link, and handles
 * adding and editing links through text-input popups. Two pieces of saveable local state, whether
 * the add popup is open and which link is being edited, survive state restoration through the
 * factories and the saver and restorer pair. Clicks, edits, deletes and reveal changes all go back
 * to the caller through callbacks, and the items list is never changed here.
 */
package ui

import android.net.Uri
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.core.net.toUri
import de.peltetro.lookup.ui.util.spacing
import de.peltetro.lookup.ui.util.textSizeResource
import de.peltetro.physician.R
import popups.TextInputPopup
import swipe.ResettableSwipeToDismiss
import ui.list.Label
import app.model.Annotation2

@Composable
fun WeblinksSection(
    modifier: Modifier = Modifier,
    items: List<Annotation2.Weblink>,
    canRemove: Boolean,
    onAddLink: (Uri) -> Unit,
    onWeblinkClick: (Annotation2.Weblink) -> Unit,
    onEditLink: (Annotation2.Weblink, Uri) -> Unit,
    onDeleteClick: (Annotation2.Weblink) -> Unit,
    activity: Annotation2?,
    onRevealed: (Annotation2.Weblink?) -> Unit
) {
    // Starts false; the header's add action sets it to true, and confirming or cancelling the add
    // popup sets it back.
    var showAddPopup by rememberSaveable(init = BooleanStateFactory)
    // A non-null value means the edit popup is open for that link. It is saved as three strings
    // and rebuilt by WeblinkRestorer, and a null link saves no list.
    var curActivity by rememberSaveable(
        stateSaver = Saver(save = WeblinkSaver, restore = WeblinkRestorer),
        init = WeblinkStateFactory
    )

    // The count comes from items.size. The add action only opens the popup, and the caller
    // receives the new link later, when the popup is confirmed.
    NotesHeader(
        modifier = modifier,
        title = stringResource(R.string.annotations_attachments_weblinks),
        enabled = canRemove,
        count = items.size,
        onAdd = { showAddPopup = true }
    ) {
        Column() {
            // The index is kept for the divider check below. Revealing a row reports its link, and
            // hiding it reports null. Deleting calls onDeleteClick first and then clears the
            // revealed link.
            items.forEachIndexed { index, link ->
                ResettableSwipeToDismiss(
                    title = link.title,
                    selected = canRemove,
                    isSelected = link == activity,
                    onSelectChanged = { newValue ->
                        onRevealed(if (newValue) link else null)
                    },
                    onDelete = {
                        onDeleteClick(link)
                        onRevealed(null)
                    }
                ) {
                    // Clicking anywhere on the row opens the link, except on the edit button.
                    Row(
                        modifier = Modifier.clickable { onWeblinkClick(link) },
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The weight of 1 gives the text column all remaining width, which keeps
                        // the edit icon at the row's end.
                        Column(
                            Modifier
                                .padding(
                                    start = dimensionResource(R.dimen.space_x3),
                                    top = dimensionResource(R.dimen.space_x2_5),
                                    bottom = dimensionResource(R.dimen.space_x2_5)
                                )
                                .weight(1f)
                        ) {
                            Label(text = link.label)
                            Text(
                                text = link.uri.toString(),
                                modifier = Modifier.padding(top = spacing(1)),
                                fontSize = textSizeResource(R.dimen.text_label_normal),
                                textAlign = TextAlign.Start
                            )
                        }
                        // The edit button appears only when canRemove is true. Setting curActivity
                        // opens the edit popup further down on the next recomposition.
                        if (canRemove) {
                            IconButton(onClick = { curActivity = link }) {
                                Icon(Icons.Default.Edit, contentDescription = null)
                            }
                        }
                    }
                }

                // Draws a divider only between rows. With 3 items, indexes 0 and 1 get one and
                // index 2 does not.
                if (index < items.size - 1) {
                    Divider(
                        modifier = Modifier.padding(horizontal = dimensionResource(R.dimen.space_x3)),
                        color = MaterialTheme.colors.onSurface.copy(alpha = 0.5f)
                    )
                }
            }
        }

        // Add popup -------------------------------------------------------------------------------
        if (showAddPopup) {
            // The confirmed text is trimmed before it is parsed, so "  abc  " becomes "abc". The
            // popup closes on either confirm or cancel.
            TextInputPopup(
                title = R.string.popup_title_weblink_add,
                onConfirm = { uri ->
                    onAddLink(uri.trim().toUri()); showAddPopup = false
                },
                onCancel = { showAddPopup = false }
            )
        }

        // Edit popup ------------------------------------------------------------------------------
        if (curActivity != null) {
            // Delegated state can't be smart-cast, so it is copied into a local. The confirm
            // lambda then edits this captured link.
            val link = curActivity!!
            // The popup opens prefilled with the link's current URI text.
            val t = link.uri.toString()
            // On confirm, onEditLink receives the original link and the trimmed new Uri. Then the
            // state is cleared, which closes the popup.
            TextInputPopup(
                title = R.string.popup_title_weblink_edit,
                initialText = t,
                onConfirm = { uri ->
                    onEditLink(link, uri.trim().toUri()); curActivity = null
                },
                onCancel = { curActivity = null }
            )
        }
    }
}
