/*
 * Builds the reader's horizontally scrolling annotation toolbar from the current ToolMode: a
 * shared done button, then one of three tool groups chosen by the mode, or otherwise the two
 * tool-choice buttons. Each group reads its state from ReaderViewModel and PdfViewModel and wires
 * its buttons to callbacks built from them. The when at the end of each group picks its popup from
 * the mode's popupState, so a popup is composed exactly while the mode carries that state.
 */
package de.peltetro.lookup.ui.reader

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.filled.Delete
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import app.bradefen.showBradeFen
import app.reader.annotation.PopupState
import app.reader.annotation.StyleProperty
import app.reader.annotation.ToolMode
import app.reader.page.PdfViewModel
import de.peltetro.physician.R

/**
 * The reader's toolbar in the graphic-annotation modes: "done" steps out of the mode; the
 * annotation mode offers the brush and text tools, the brush its undo, redo and clear and the
 * popups of its colour, opacity and thickness, the text tool the undo and redo of its box and
 * the popups of its style; a selected drawing has the brush's popups, which restyle it.
 */
@Composable
internal fun GraphicAnnotationBar(model: ReaderViewModel, pdfViewModel: PdfViewModel, mode: ToolMode) {
    // Scrolls horizontally so that every button stays reachable when the row is wider than the
    // screen.
    Row(Modifier.horizontalScroll(rememberScrollState()), verticalAlignment = Alignment.CenterVertically) {
        // Leaving a drawing selection needs both models, so it gets its own callback; every other
        // mode steps out through pageActions.resetMode.
        val done: () -> Unit = if (mode is ToolMode.DrawingSelectionMode) ExitSelectionAction(model, pdfViewModel) else {
            { model.pageActions.resetMode() }
        }
        TextButton(onClick = done) { Text(stringResource(R.string.ga_done)) }
        // The else branch covers any mode besides the three handled here.
        when (mode) {
            is ToolMode.BrushMode -> BrushTools(model, pdfViewModel, mode)
            is ToolMode.DrawingSelectionMode -> SelectionTools(model, pdfViewModel, mode)
            is ToolMode.TextMode -> TextTools(model, pdfViewModel, mode)
            else -> {
                // The two handlers come from DefaultStateAction and ResetStyleAction; each icon's
                // string is also its content description for accessibility.
                IconButton(onClick = DefaultStateAction(model)) {
                    Icon(painterResource(R.drawable.ic_pencil), stringResource(R.string.ga_brush))
                }
                IconButton(onClick = ResetStyleAction(model)) {
                    Icon(painterResource(R.drawable.ic_note), stringResource(R.string.ga_text))
                }
            }
        }
    }
}

/**
 * Brush mode: the history buttons read annotationActions' canUndo and canRedo directly during
 * composition, and the three text buttons select the popups.
 */
@Composable
private fun BrushTools(model: ReaderViewModel, pdfViewModel: PdfViewModel, mode: ToolMode.BrushMode) {
    val history = model.annotationActions
    // Enabled only while history.canUndo() is true; the click handler itself is built by
    // ShowBookmarkIfPresent.
    IconButton(onClick = ShowBookmarkIfPresent(model, pdfViewModel), enabled = history.canUndo()) {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, stringResource(R.string.ga_undo))
    }
    IconButton(onClick = ShowNextBookmark(model, pdfViewModel), enabled = history.canRedo()) {
        Icon(Icons.AutoMirrored.Filled.ArrowForward, stringResource(R.string.ga_redo))
    }
    // Clear has no enabled check, so it stays tappable even with an empty history.
    IconButton(onClick = ClearSelectionAndHide(model, pdfViewModel)) {
        Icon(Icons.Filled.Delete, stringResource(R.string.ga_clear))
    }
    TextButton(onClick = SelectColorTab(model)) { Text(stringResource(R.string.ga_color)) }
    TextButton(onClick = SelectOpacityTab(model)) { Text(stringResource(R.string.ga_opacity)) }
    TextButton(onClick = ThicknessSelectAction(model)) { Text(stringResource(R.string.ga_thickness)) }

    // Closing a popup records the brush it leaves as a step of the drawing's history.
    val settings = model.pageActions.settings.collectAsState()
    // Remembered per model, so recompositions keep the same close callback. It is given the
    // settings State object rather than its value, so it can read the brush as it stands when the
    // popup closes.
    val close = remember(model) { SearchSelectedText(model, settings) }
    when (mode.popupState) {
        PopupState.Color -> ColorPopup(close, BrushColorBinding(model.pageActions))
        // The popup gets the current opacity, the numbers 0 and 100, and a binding on pageActions;
        // thickness below passes 1 and 30 instead.
        PopupState.Opacity -> showBradeFen(
            stringResource(R.string.ga_opacity), close, settings.value.opacity, 0, 100, BrushOpacityBinding(model.pageActions)
        )
        PopupState.Thickness -> showBradeFen(
            stringResource(R.string.ga_thickness), close, settings.value.thickness, 1, 30, SetBrushThicknessRef(model.pageActions)
        )
        PopupState.None -> {}
    }
}

/**
 * Text mode works on pdfViewModel's textAnnotationController rather than the reader's annotation
 * history: it has its own undo and redo, and style controls only while a text box exists.
 */
@Composable
private fun TextTools(model: ReaderViewModel, pdfViewModel: PdfViewModel, mode: ToolMode.TextMode) {
    val text = pdfViewModel.textAnnotationController
    IconButton(onClick = text::undo, enabled = text.canUndo()) {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, stringResource(R.string.ga_undo))
    }
    IconButton(onClick = text::redo, enabled = text.canRedo()) {
        Icon(Icons.AutoMirrored.Filled.ArrowForward, stringResource(R.string.ga_redo))
    }
    // The style popups change the box being written.
    val style = text.state.gaText?.style ?: return
    // Reached only when the controller holds a text box with a style; otherwise the early return
    // above leaves just undo and redo.
    TextButton(onClick = FontSizeChangeAction(mode, model)) { Text(stringResource(R.string.ga_font_size)) }
    TextButton(onClick = FontColorChangeAction(mode, model)) { Text(stringResource(R.string.ga_font_color)) }
    TextButton(onClick = BorderThicknessChangeAction(mode, model)) { Text(stringResource(R.string.ga_border_thickness)) }
    TextButton(onClick = BorderColorChangeAction(mode, model)) { Text(stringResource(R.string.ga_border_color)) }
    TextButton(onClick = BackgroundColorChangeAction(mode, model)) { Text(stringResource(R.string.ga_background)) }

    // Every style popup closes through this one ClearStrokeAction callback, built from the mode
    // and the model.
    val close = ClearStrokeAction(mode, model)
    // Here popupState is a StyleProperty, unlike the PopupState of the brush and selection modes.
    when (mode.popupState) {
        // Font size passes 8 and 48, border thickness 0 and 10; the values shown are read from the
        // box's current style.
        StyleProperty.FontSize -> showBradeFen(
            stringResource(R.string.ga_font_size), close, style.fontSize, 8, 48, FontSizeBinding(text)
        )
        StyleProperty.FontColor -> ColorPopup(close, FontColorBinding(text))
        StyleProperty.BorderThickness -> showBradeFen(
            stringResource(R.string.ga_border_thickness), close, style.borderThickness, 0, 10, BorderThicknessBinding(text)
        )
        StyleProperty.BorderColor -> ColorPopup(close, BorderColorBinding(text))
        StyleProperty.BackgroundColor -> ColorPopup(close, BackgroundColorBinding(text))
        StyleProperty.None -> {}
    }
}

/**
 * For a selected drawing, the three buttons take their handlers from the mode and the model, while
 * the popups edit through drawingAnnotationController.
 */
@Composable
private fun SelectionTools(model: ReaderViewModel, pdfViewModel: PdfViewModel, mode: ToolMode.DrawingSelectionMode) {
    TextButton(onClick = SetColorFromBrush(mode, model)) { Text(stringResource(R.string.ga_color)) }
    TextButton(onClick = SetOpacityFromBrush(mode, model)) { Text(stringResource(R.string.ga_opacity)) }
    TextButton(onClick = SetThicknessFromBrush(mode, model)) { Text(stringResource(R.string.ga_thickness)) }

    val style = pdfViewModel.drawingAnnotationController
    // The controller's current selection wins; the mode's drawingGA is used only when the
    // controller holds none.
    val drawing = style.state.selectedGA ?: mode.drawingGA
    // Closing only clears the popup state on a copy of this mode, so the drawing stays selected.
    val close = { model.pageActions.setMode(mode.copy(popupState = PopupState.None)) }
    when (mode.popupState) {
        PopupState.Color -> ColorPopup(close, ColorBinding(style))
        PopupState.Opacity -> showBradeFen(stringResource(R.string.ga_opacity), close, drawing.opacity, 0, 100, OpacityBinding(style))
        PopupState.Thickness -> showBradeFen(stringResource(R.string.ga_thickness), close, drawing.thickness, 1, 30, ThicknessBinding(style))
        PopupState.None -> {}
    }
}

/** The brush colours to choose from. */
private val BRUSH_COLORS = listOf(0xFF000000, 0xFFE53935, 0xFF1E88E5, 0xFF43A047, 0xFFFDD835).map { it.toInt() }

/**
 * Shows the BRUSH_COLORS swatches in a popup at the top centre. A tap only calls onColor with the
 * colour's ARGB int; the popup goes away through onDismissRequest or when the caller stops
 * composing it.
 */
@Composable
private fun ColorPopup(onDismiss: () -> Unit, onColor: (Int) -> Unit) {
    // With focusable set to true, a back press or a tap outside the popup reaches
    // onDismissRequest.
    Popup(alignment = Alignment.TopCenter, onDismissRequest = onDismiss, properties = PopupProperties(focusable = true)) {
        Row(
            Modifier
                .background(colorResource(R.color.reader_selection_popup_background))
                .padding(dimensionResource(R.dimen.space_x1))
        ) {
            // Each swatch is described by its hex value: 0xFF000000.toInt() is -16777216, and %08X
            // prints the int's bits, giving #FF000000.
            BRUSH_COLORS.forEach { color ->
                Box(
                    Modifier
                        .padding(dimensionResource(R.dimen.space_x1))
                        .size(32.dp)
                        .background(Color(color), CircleShape)
                        .clickable { onColor(color) }
                        .semantics { contentDescription = "#%08X".format(color) }
                )
            }
        }
    }
}
