package app.reader.overlay

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.layout
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import app.model.AnnotationType
import de.peltetro.physician.R

/**
 * The pages of the selection menu: its actions, and the marking types to choose from.
 */
enum class MenuPage {
    MAIN,
    TYPES
}

/**
 * The menu over a text selection, below the selection ([x] its centre, [bottom] its lower edge in
 * view pixels, [top] its upper edge). The main page offers marking (its types on the second
 * page), a note, an image, a web link, a recorded sound, a PDF file, a folder, copying and sharing; delete when the selection is an annotation.
 */
@Composable
fun TextSelectionMenu(
    x: Float,
    top: Float,
    bottom: Float,
    page: MenuPage,
    onPage: (MenuPage) -> Unit,
    isAnnotation: Boolean,
    onType: (AnnotationType) -> Unit,
    onNote: () -> Unit,
    onImage: () -> Unit,
    onLink: () -> Unit,
    onAudio: () -> Unit,
    onPdf: () -> Unit,
    onFolder: () -> Unit,
    onCopy: () -> Unit,
    onShare: () -> Unit,
    onDelete: () -> Unit,
) {
    val entries: List<Pair<Int, () -> Unit>> = when (page) {
        MenuPage.MAIN -> listOfNotNull<Pair<Int, () -> Unit>>(
            R.string.annotations_menu_mark to { onPage(MenuPage.TYPES) },
            R.string.annotations_menu_note to onNote,
            R.string.annotations_menu_image to onImage,
            R.string.annotations_menu_link to onLink,
            R.string.annotations_menu_audio to onAudio,
            R.string.annotations_menu_pdf to onPdf,
            R.string.annotations_menu_folder to onFolder,
            R.string.common_copy to onCopy,
            R.string.common_share to onShare,
            if (isAnnotation) R.string.common_delete to onDelete else null,
        )
        MenuPage.TYPES -> listOf<Pair<Int, () -> Unit>>(
            R.string.annotations_type_yellow to { onType(AnnotationType.Highlight.Yellow) },
            R.string.annotations_type_green to { onType(AnnotationType.Highlight.Green) },
            R.string.annotations_type_pink to { onType(AnnotationType.Highlight.Pink) },
            R.string.annotations_type_blue to { onType(AnnotationType.Highlight.Blue) },
            R.string.annotations_type_underline to { onType(AnnotationType.Underline) },
            R.string.annotations_type_strikethrough to { onType(AnnotationType.Strikethrough) },
        )
    }
    val color = colorResource(R.color.reader_selection_popup_on_background)
    Row(
        modifier = Modifier
            .layout { measurable, constraints ->
                // Centred under the selection, or above it when there is no room below.
                val placeable = measurable.measure(constraints.copy(minWidth = 0, minHeight = 0))
                val left = (x - placeable.width / 2f).toInt().coerceIn(0, (constraints.maxWidth - placeable.width).coerceAtLeast(0))
                val below = bottom.toInt() + 8.dp.roundToPx()
                val y = if (below + placeable.height <= constraints.maxHeight) below else (top.toInt() - placeable.height).coerceAtLeast(0)
                layout(constraints.maxWidth, constraints.maxHeight) { placeable.place(IntOffset(left, y)) }
            }
            .background(colorResource(R.color.reader_selection_popup_background))
            .horizontalScroll(rememberScrollState())
    ) {
        entries.forEach { (text, onClick) ->
            Text(
                text = stringResource(text),
                color = color,
                modifier = Modifier.clickable(onClick = onClick).padding(horizontal = 12.dp, vertical = 10.dp)
            )
        }
    }
}
