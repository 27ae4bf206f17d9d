package app.reader.annotation

/**
 * Which style popup (colour, opacity or thickness) the brush and drawing-selection tool modes
 * show; None shows none.
 */
enum class PopupState {
    None,
    Color,
    Opacity,
    Thickness
}
