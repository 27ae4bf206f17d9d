package app.model

import android.net.Uri

/**
 * An attachment of an annotation: a note, image, sound, web link, PDF, drawing or drawn text.
 * Each has its own [uuid], the uuid of the annotation it belongs to and when it was created
 * (epoch milliseconds). Files of attachments live in the media directory under their uuid.
 */
sealed class Annotation2 {
    abstract val uuid: String
    abstract val annotationUuid: String
    abstract val createdAt: Long

    /**
     * A text note with the title and subtitle its row shows.
     */
    data class Note(
        val title: String,
        override val uuid: String,
        val text: String,
        val subtitle: String = "",
        override val annotationUuid: String = "",
        override val createdAt: Long = 0L
    ) : Annotation2()

    /**
     * An image, with the text recognised in it.
     */
    data class Image(
        override val uuid: String,
        override val annotationUuid: String = "",
        override val createdAt: Long = 0L,
        val ocrText: String? = null
    ) : Annotation2()

    /**
     * A sound recording: its name, the path of its file and its size in bytes.
     */
    data class Audio(
        val name: String,
        val path: String,
        val size: Long,
        override val uuid: String = "",
        override val annotationUuid: String = "",
        override val createdAt: Long = 0L
    ) : Annotation2()

    /**
     * A web link with the title, subtitle and label its row shows.
     */
    data class Weblink(
        val title: String,
        val subtitle: String,
        val uri: Uri,
        val label: String = "",
        override val uuid: String = "",
        override val annotationUuid: String = "",
        override val createdAt: Long = 0L
    ) : Annotation2()

    /**
     * An attached PDF file with its name.
     */
    data class Pdf(
        override val uuid: String,
        val name: String,
        val subtitle: String? = null,
        override val annotationUuid: String = "",
        override val createdAt: Long = 0L
    ) : Annotation2()

    /**
     * A freehand drawing on the page, with the transform applied to its path and the brush it is
     * drawn with (thickness, opacity in percent, ARGB colour).
     */
    data class DrawingAnnotation(
        override val uuid: String,
        val path: GaPath,
        val matrix: GaMatrix = GaMatrix(),
        override val annotationUuid: String = "",
        override val createdAt: Long = 0L,
        val thickness: Int = 0,
        val opacity: Int = 0,
        val color: Int = 0
    ) : Annotation2()

    /**
     * Text drawn on the page, in a box whose top left corner stands at [x], [y] (page points).
     */
    data class TextAnnotation(
        override val uuid: String,
        val text: String?,
        override val annotationUuid: String = "",
        override val createdAt: Long = 0L,
        val x: Float = 0f,
        val y: Float = 0f,
        val style: TextBoxStyle = TextBoxStyle()
    ) : Annotation2()
}
