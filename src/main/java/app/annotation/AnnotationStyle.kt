package app.annotation

/**
 * How an annotation marks its text: a coloured marking, an underline, a strikethrough, a bookmark
 * or a graphic (drawing) annotation. Stored as an integer code by AnnotationTypeSerializer.
 */
enum class AnnotationStyle {
    MARKED,
    UNDERLINE,
    STRIKETHROUGH,
    BOOKMARK,
    GRAPHIC
}
