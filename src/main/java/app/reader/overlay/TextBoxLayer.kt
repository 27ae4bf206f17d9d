/*
 * Shows the text box being written as an editable field over the page, placed at the box's
 * page-point corner mapped to view pixels, with its font size and border width scaled by the same
 * mapper. Typed text goes out through onTextChanged, and a drag on the field goes out through
 * onBoxChanged as a new corner in page points. Gaining focus calls showKeyboard, and focus is
 * requested whenever editMode becomes true.
 */
package app.reader.overlay

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import app.model.Annotation2
import kotlin.math.roundToInt
import page.PageMapper

/**
 * The text box being written on a page: a text field in the box's style standing at the box's
 * place ([transform] maps its page points to the view), focused with its keyboard while
 * [editMode]; dragging its frame moves it.
 */
@Composable
fun TextBoxLayer(
    modifier: Modifier,
    transform: PageMapper,
    annotation: Annotation2.TextAnnotation,
    editMode: Boolean,
    showKeyboard: () -> Unit,
    onTextChanged: (String) -> Unit,
    onBoxChanged: (Float, Float) -> Unit,
) {
    val focusRequester = remember { FocusRequester() }
    val style = annotation.style
    val density = LocalDensity.current
    // pointerInput(Unit) never restarts its block, so the drag handler reads box and mapper
    // through these updated states; without them it would add each drag to the first corner and
    // zoom it saw.
    val box by rememberUpdatedState(annotation)
    val mapper by rememberUpdatedState(transform)
    Box(modifier) {
        // The field shows annotation.text, so typing only appears once the caller passes back an
        // annotation changed through onTextChanged.
        BasicTextField(
            value = annotation.text.orEmpty(),
            onValueChange = onTextChanged,
            textStyle = MaterialTheme.typography.body1.copy(
                color = Color(style.fontColor),
                fontSize = with(density) { transform.scale(style.fontSize.toFloat()).toSp() }
            ),
            modifier = Modifier
                .offset { IntOffset(transform.toScreenX(annotation.x).roundToInt(), transform.toScreenY(annotation.y).roundToInt()) }
                .widthIn(min = 48.dp)
                .border(1.dp, MaterialTheme.colors.primary)
                .background(Color(style.backgroundColor))
                .then(
                    if (style.borderThickness > 0) {
                        // This border scales with zoom, unlike the fixed 1.dp outline above that
                        // marks the box being written.
                        Modifier.border(with(density) { transform.scale(style.borderThickness.toFloat()).toDp() }, Color(style.borderColor))
                    } else Modifier
                )
                .pointerInput(Unit) {
                    detectDragGestures { change, drag ->
                        change.consume()
                        // The drag arrives in view pixels and is divided by mapper.scale(1f) to
                        // get page points: with 2 there, a 10-pixel drag moves the box 5 points.
                        onBoxChanged(box.x + drag.x / mapper.scale(1f), box.y + drag.y / mapper.scale(1f))
                    }
                }
                .padding(4.dp)
                .focusRequester(focusRequester)
                .onFocusChanged { if (it.isFocused) showKeyboard() }
                .testTag("text_box"),
        )
    }
    // Keyed on editMode, so focus is requested again each time it turns true.
    LaunchedEffect(editMode) {
        if (editMode) focusRequester.requestFocus()
    }
}
