/*
 * Shows a header over a list of notes, where each row can be swiped to delete and tapped to edit,
 * and the header's add action opens an input popup. Two saveable state values drive two text-input
 * popups: isAdding for a new note and selectedNote for editing one. Which row is swiped open is
 * held by the caller, read through selected and reported through onRevealed. The list is never
 * changed here; adds, edits and deletes go out only through the callbacks.
 */
package ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Divider
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import de.peltetro.lookup.ui.util.textSizeResource
import de.peltetro.lookup.ui.util.spacing
import de.peltetro.physician.R
import app.model.Annotation2
import popups.TextInputPopup
import swipe.ResettableSwipeToDismiss
import ui.list.Label

@Composable
fun NotesSection(
    modifier: Modifier = Modifier,
    items: List<Annotation2.Note>,
    enabled: Boolean,
    onAddNote: (String) -> Unit,
    onEditNote: (Annotation2.Note, String) -> Unit,
    onDeleteClick: (Annotation2.Note) -> Unit,
    selected: Annotation2?,
    onRevealed: (Annotation2.Note?) -> Unit,
) {
    var isAdding by rememberSaveable { mutableStateOf(false) }
    // The note being edited is saved as [title, id, text].
    var selectedNote by rememberSaveable(stateSaver = Saver<Annotation2.Note?, ArrayList<String>>(
        save = { note -> note?.let { arrayListOf(it.title, it.uuid, it.text) } },
        restore = {
            when {
                // An empty list restores to no note being edited; otherwise the three entries are
                // passed to the Note constructor by position, so their order must match the save
                // step.
                it.isEmpty() -> null
                else -> Annotation2.Note(it[0], it[1], it[2])
            }
        }
    )) { mutableStateOf(null) }

    // The item count and the add handler go to the header, and the note list, dividers and popups
    // are passed as its trailing content.
    NotesHeader(
        modifier = modifier,
        title = stringResource(R.string.annotations_attachments_notes),
        enabled = enabled,
        count = items.size,
        onAdd = { isAdding = true },
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            val textSize = textSizeResource(R.dimen.text_label_small)

            // Deleting also calls onRevealed(null), so the caller drops its reference to the row
            // that was swiped open.
            items.forEachIndexed { index, note ->
                ResettableSwipeToDismiss(
                    title = note.title,
                    onDelete = {
                        onDeleteClick(note)
                        onRevealed(null)
                    },
                    isSelected = note == selected,
                    onSelectChanged = { onRevealed(if (it) note else null) },
                    selected = enabled,

                    ) {
                    // A tap sets selectedNote, which opens the edit popup below.
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable { selectedNote = note }
                            .padding(horizontal = spacing(3)),
                    ) {
                        // The first row gets a smaller top gap than later rows, whose gap follows
                        // a divider.
                        Spacer(modifier = Modifier.height(spacing(if (index > 0) 3 else 1)))
                        Label(text = note.subtitle)
                        // The line height is 5/3 of the text size, so 12sp text gets 20sp lines.
                        Text(
                            text = note.text,
                            modifier = Modifier.padding(top = spacing(1)),
                            fontSize = textSize,
                            textAlign = TextAlign.Justify,
                            lineHeight = textSize * 1.6666666f,
                        )
                        Spacer(modifier = Modifier.height(spacing(2.5f)))
                    }
                }
                // Dividers go only between rows: three notes give dividers after indices 0 and 1,
                // and none after the last.
                if (index < items.size - 1) {
                    Divider(
                        modifier = Modifier.padding(horizontal = spacing(3)),
                        color = MaterialTheme.colors.secondary.copy(alpha = .5f),
                    )
                }
            }
        }
        // Confirm and cancel both reset isAdding, so the popup closes either way.
        if (isAdding) {
            TextInputPopup(
                title = R.string.annotations_note_add,
                singleLine = false,
                onConfirm = {
                    onAddNote(it)
                    isAdding = false
                },
                onCancel = { isAdding = false }
            )
        }
        // The popup starts with the note's current text, and confirming passes the original note
        // together with the new text, so the caller can tell which note changed.
        selectedNote?.let { note ->
            TextInputPopup(
                title = R.string.annotations_menu_note,
                singleLine = false,
                initialText = note.text,
                onConfirm = {
                    onEditNote(note, it)
                    selectedNote = null
                },
                onCancel = { selectedNote = null }
            )
        }
    }
}
