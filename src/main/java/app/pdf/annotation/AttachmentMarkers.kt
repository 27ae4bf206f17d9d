package app.pdf.annotation

import android.graphics.RectF
import app.model.Annotation2
import app.reader.page.PdfViewModel
import app.reader.page.ToolState
import app.util.filterPageWords
import de.peltetro.lookup.ui.util.ComposeDimens

/** How far a marker stands from its word, in dp: beyond the 8 dp around a word that select its annotation. */
internal const val MARKER_GAP_DP = 12

/** The side of a marker, in dp. */
internal const val MARKER_SIZE_DP = 10

/**
 * The markers of the page's annotations ([PdfViewModel.attachmentEntries]) that have an attachment
 * of type [T], each with the annotation's first such attachment: a small square in view pixels,
 * through the page's mapping, beside the annotation's first word on the page, or beside its last
 * when [atEnd].
 */
internal inline fun <reified T : Annotation2> PdfViewModel.attachmentMarkers(atEnd: Boolean): List<Pair<RectF, T>> {
    val words = (toolState as? ToolState.Ready)?.words ?: return emptyList()
    val gap = ComposeDimens.dpToPx(MARKER_GAP_DP)
    val size = ComposeDimens.dpToPx(MARKER_SIZE_DP)
    return attachmentEntries.value.mapNotNull { entry ->
        val attachment = entry.attachments.filterIsInstance<T>().firstOrNull() ?: return@mapNotNull null
        val boxes = entry.placed.filterPageWords(pageIndex, words).flatMap { it.boxes }
        val box = (if (atEnd) boxes.lastOrNull() else boxes.firstOrNull()) ?: return@mapNotNull null
        val word = viewport.matrix.toRectF(box)
        val left = if (atEnd) word.right + gap else word.left - gap - size
        RectF(left, word.centerY() - size / 2, left + size, word.centerY() + size / 2) to attachment
    }
}
