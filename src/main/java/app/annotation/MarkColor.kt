package app.annotation

/**
 * Colour of a marked annotation. Stored as an integer code by MarkColorSerializer.
 */
enum class MarkColor {
    YELLOW,
    GREEN,
    PINK,
    BLUE
}
