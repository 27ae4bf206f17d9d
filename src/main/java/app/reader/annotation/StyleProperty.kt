/*
 * Names the style attributes that can be chosen, plus None.
 */
package app.reader.annotation

enum class StyleProperty {
    None,
    FontSize,
    FontColor,
    BorderThickness,
    BorderColor,
    BackgroundColor
}
