package app.model

import app.annotation.MarkColor

/**
 * How an annotation marks its words: a coloured highlight, an underline or a strikethrough.
 */
sealed class AnnotationType {
    /**
     * A highlight in one of the four marking colours.
     */
    sealed class Highlight(val color: MarkColor) : AnnotationType() {
        data object Yellow : Highlight(MarkColor.YELLOW)
        data object Green : Highlight(MarkColor.GREEN)
        data object Pink : Highlight(MarkColor.PINK)
        data object Blue : Highlight(MarkColor.BLUE)
    }

    data object Underline : AnnotationType()

    data object Strikethrough : AnnotationType()

    companion object {
        /**
         * The type a new annotation gets when none was chosen: a yellow highlight.
         */
        fun default(): AnnotationType = Highlight.Yellow
    }
}
