package reader

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import app.model.PageInfo
import app.model.PlacedAnnotation
import de.peltetro.physician.R

/**
 * The line above an annotation's text in a list: the names of its folders, the default folder's
 * (which has none) as "My annotations".
 */
@Composable
fun annotationText(annotation: PlacedAnnotation): String {
    val defaultName = stringResource(R.string.annotations_default_folder_name)
    return annotation.folderNames.joinToString(", ") { it ?: defaultName }
}

/**
 * The reader's index of the 0-based [page] among the version's [pages], -1 when the version has
 * no such page.
 */
fun findPageIndex(page: Int, pages: List<PageInfo>): Int = if (page in pages.indices) page else -1
