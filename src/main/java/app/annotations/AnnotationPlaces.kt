package app.annotations

import android.content.Context
import android.view.View
import app.model.Annotation2
import app.model.AnnotationFolder
import app.model.AnnotationPlace2
import de.peltetro.lookup.ui.util.shareText

/**
 * True when this place shares at least one word with the pages and words given (both ends inclusive).
 */
fun AnnotationPlace2.matchesPlace(startPage: Int, endPage: Int, startWord: Int, endWord: Int): Boolean =
    overlapsPlace(copy(startPage = startPage, endPage = endPage, startWordIndex = startWord, endWordIndex = endWord))

/**
 * True when this place and [other] share at least one word.
 */
fun AnnotationPlace2.overlapsPlace(other: AnnotationPlace2): Boolean {
    val start = startPage to startWordIndex
    val end = endPage to endWordIndex
    val otherStart = other.startPage to other.startWordIndex
    val otherEnd = other.endPage to other.endWordIndex
    return compareValuesBy(start, otherEnd, { it.first }, { it.second }) <= 0 &&
        compareValuesBy(otherStart, end, { it.first }, { it.second }) <= 0
}

/**
 * The folders annotations can be put into: every folder of the list.
 */
fun List<AnnotationFolder>.annotationFolders(): List<AnnotationFolder> = this

/**
 * Orders folders by name, ignoring case.
 */
fun folderComparator(): Comparator<AnnotationFolder> = compareBy(String.CASE_INSENSITIVE_ORDER) { it.name.orEmpty() }

/**
 * Shares an annotation's text with the publication's title, its pages and its notes and links.
 */
fun View.sharePlacedAnnotation(
    title: String,
    startPage: Int,
    endPage: Int,
    annotationText: String,
    fileList: List<Annotation2>
) = context.sharePlacedAnnotation(title, startPage, endPage, annotationText, fileList)

/**
 * Shares an annotation's text from a context, as [View.sharePlacedAnnotation] does.
 */
fun Context.sharePlacedAnnotation(
    title: String,
    startPage: Int,
    endPage: Int,
    annotationText: String,
    fileList: List<Annotation2>
) {
    val attachments = fileList.mapNotNull {
        when (it) {
            is Annotation2.Note -> it.text
            is Annotation2.Weblink -> it.uri.toString()
            else -> null
        }
    }
    // A place keeps 0-based page indexes; the share names the pages as the reader sees them.
    shareText(this, (listOf(shareHeader(title, startPage + 1, endPage + 1), annotationText) + attachments).joinToString("\n"))
}

/**
 * Shares selected text that is no annotation yet, with the publication's title and its pages.
 */
fun View.startAnnotation(title: String, startPage: Int, endPage: Int, annotationText: String) {
    shareText(context, shareHeader(title, startPage, endPage) + "\n" + annotationText)
}

private fun shareHeader(title: String, startPage: Int, endPage: Int): String =
    if (startPage == endPage) "$title, $startPage" else "$title, $startPage-$endPage"
