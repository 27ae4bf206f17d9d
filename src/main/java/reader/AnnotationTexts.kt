package reader

import app.model.PageInfo
import app.model.PlacedAnnotation

/**
 * The line above an annotation's text in a list: the names of its folders.
 */
fun annotationText(annotation: PlacedAnnotation): String = annotation.folderNames.joinToString(", ")

/**
 * The reader's index of the 0-based [page] among the version's [pages], -1 when the version has
 * no such page.
 */
fun findPageIndex(page: Int, pages: List<PageInfo>): Int = if (page in pages.indices) page else -1
