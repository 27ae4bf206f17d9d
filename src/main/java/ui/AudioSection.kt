/*
 * Shows a row of audio attachments with a header for adding new recordings, and opens a player
 * when an item is tapped. Tapping an item sets selectedItem, which makes the player popup show
 * below the header; closing the popup clears it again. The add action opens RecordAudioDialog,
 * which hands the recorded Uri to onAddClick. A long press, allowed only while expanded, opens a
 * delete menu for that item. AttachmentSaver lets the selected item survive state restoration, and
 * playAudioViewModel gives each Uri its own player view model.
 */
package ui

import android.app.Activity
import android.content.Context
import android.net.Uri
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
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.SaverScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.compose.viewModel
import dagger.hilt.android.EntryPointAccessors
import de.peltetro.lookup.MainActivity
import de.peltetro.lookup.ui.util.ComposeDimens
import de.peltetro.lookup.ui.util.AudioUtils
import de.peltetro.lookup.ui.util.DurationFormat
import de.peltetro.physician.R
import app.model.Annotation2
import app.reader.popup.RecordAudioDialog
import app.bradefen.PlayAudioPopup
import app.bradefen.PlayAudioViewModel
import common.DeleteDropdownMenu
import components.coloredShadow
import widget.AudioWidget
import kotlin.math.roundToInt

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun AudioSection(
    modifier: Modifier = Modifier,
    items: List<Annotation2.Audio>,
    expanded: Boolean,
    onAddClick: (Uri) -> Unit,
    onDeleteClick: (Annotation2.Audio) -> Unit,
) {
    val context = LocalContext.current

    // Controls the record dialog; each row item has its own isOpen for its delete menu, which
    // hides this one inside the item.
    var isOpen by rememberSaveable { mutableStateOf(false) }
    // The custom saver is needed because an Audio item cannot be saved by rememberSaveable as it
    // is.
    var selectedItem by rememberSaveable(stateSaver = AttachmentSaver(context)) {
        mutableStateOf<Annotation2.Audio?>(null)
    }

    NotesHeader(
        modifier = modifier,
        title = stringResource(R.string.annotations_attachments_sounds),
        enabled = expanded,
        count = items.size,
        onAdd = { isOpen = true },
    ) {
        // With no items, the header still shows but its content is left empty.
        if (items.isEmpty()) return@NotesHeader

        val listState = rememberLazyListState()
        // Holds the item count from the last effect run, so a growing list can be told apart from
        // a shrinking one.
        var size by remember { mutableStateOf(items.size) }
        // Scroll back to the start when an attachment was added.
        LaunchedEffect(items.size) {
            // Going from 3 to 4 items scrolls to index 0; going from 4 to 3 only updates size.
            if (items.size > size) listState.animateScrollToItem(0, 0)
            size = items.size
        }
        LazyRow(
            modifier = Modifier.padding(vertical = dimensionResource(R.dimen.space_x2)),
            state = listState,
            horizontalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.space_x2_5)),
        ) {
            // Names act as LazyRow keys, so they must be unique within the list.
            items(items.size, key = { items[it].name }) { index ->

                if (index == 0)
                    // The first and last items get extra spacers, so the row has outer margins; a
                    // single item gets both.
                    Spacer(Modifier.width(dimensionResource(R.dimen.space_x3)))

                Box {
                    var isOpen by remember { mutableStateOf(false) }
                    val onLongClick = { isOpen = true }
                    Column(
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally,
                        modifier = Modifier
                            .width(dimensionResource(R.dimen.content_attachment_preview_width))
                            .aspectRatio(142f / 100f)
                            .coloredShadow(
                                MaterialTheme.colorScheme.background,
                                MaterialTheme.colorScheme.primary,
                                0.25f,
                                dimensionResource(R.dimen.rounded_corner_radius),
                            )
                            .clip(RoundedCornerShape(dimensionResource(R.dimen.space_x1)))
                            .combinedClickable(
                                onLongClick = if (expanded) onLongClick else null,
                            ) { selectedItem = items[index] }
                    ) {
                        // Worked out once per item with no key: the value is divided by 1000 and
                        // rounded, so 2600 gives 3.
                        val duration by remember {
                            mutableStateOf((AudioUtils.formatDuration(items[index], context) / 1000f).roundToInt())
                        }
                        Text(
                            text = DurationFormat.format(duration),
                            fontSize = ComposeDimens.fontSizeResource(R.dimen.text_label_normal),
                        )
                        Icon(
                            modifier = Modifier.padding(top = ComposeDimens.space(0.5f)),
                            painter = painterResource(R.drawable.ic_play_circle),
                            contentDescription = null,
                        )
                        AudioWidget(
                            Modifier.padding(
                                top = ComposeDimens.space(1.5f),
                                bottom = ComposeDimens.space(0.75f),
                            ),
                            items[index].size,
                        )
                    }

                    // Deleting only reports the item to onDeleteClick; the list changes when the
                    // caller passes new items.
                    DeleteDropdownMenu(
                        checked = isOpen,
                        onDismiss = { isOpen = false },
                        onDelete = { onDeleteClick(items[index]) },
                    )
                }

                if (index == items.size - 1)
                    Spacer(Modifier.width(dimensionResource(R.dimen.space_x3)))
            }
        }
    }
    // Saving closes the dialog after reporting the Uri; a plain dismiss only closes it.
    if (isOpen) {
        RecordAudioDialog(
            onDismiss = { isOpen = false },
            onSave = { uri ->
                onAddClick(uri)
                isOpen = false
            }
        )
    }
    selectedItem?.let {
        // If no Uri can be found for the item, no popup is shown and selectedItem stays set.
        AudioUtils.uri(it, context)?.let {
            val viewModel = playAudioViewModel(it)
            PlayAudioPopup(viewModel) {
                selectedItem = null
            }
        }
    }
}

@Composable
fun playAudioViewModel(uri: Uri): PlayAudioViewModel {
    val context = LocalContext.current
    // The composition's context must be the Activity itself, or this cast throws.
    val activity = context as Activity
    val appModules = EntryPointAccessors.fromActivity(activity, MainActivity.MainActivityEntryPoint::class.java)
        .playAudioViewModelFactory()
    // Keying by the Uri string means each Uri gets its own view model within the owner, and the
    // same Uri reuses it.
    return viewModel<PlayAudioViewModel>(
        key = uri.toString(),
        factory = PlayAudioViewModel.provideFactory(appModules, uri),
    )
}

/**
 * Stores an item as a list of name, path, Uri and size, and rebuilds it from name, path and size.
 */
private class AttachmentSaver(val context: Context) :
    Saver<Annotation2.Audio?, ArrayList<Comparable<*>?>> {
    override fun restore(value: ArrayList<Comparable<*>?>): Annotation2.Audio? {
        val array =
            value
        // An empty list is read as no selection.
        if (array.isEmpty()) return null
        // Index 2 holds the uri, which is derived from the attachment again.
        return Annotation2.Audio(
            array[0] as String,
            array[1] as String,
            array[3] as Long,
        )
    }

    /**
     * A null selection saves nothing, so no list is stored for it.
     */
    override fun SaverScope.save(value: Annotation2.Audio?): ArrayList<Comparable<*>?>? =
        value?.let { arrayListOf<Comparable<*>?>(it.name, it.path, AudioUtils.uri(it, context), it.size) }
}
