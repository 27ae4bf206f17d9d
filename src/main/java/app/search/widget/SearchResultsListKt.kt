/*
 * Renders a search result list: a header with totals, then an error text, an empty text or a lazy
 * list with one row per matched page. Row text comes from getItemText, which bolds the hit
 * segments that splitHits cuts out and then adds a line with page and hit count. Labels for
 * library or favorites scope come from buildLabels, which runs off the main thread each time a new
 * result arrives. When a version and page are selected, DistanceIcon marks rows of that version
 * whose page lies within two pages of the selected one.
 */
package app.search.widget

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle

import de.peltetro.lookup.ui.util.ComposeDimens
import de.peltetro.physician.R

import app.model.PdfPageText
import app.model.FolderData
import app.model.DocumentVersionExtended

import app.reader.paging.PageIndexMapper

import app.settings.SearchScope

import widget.HorizontalDivider

import result.Result

import kotlin.math.abs

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Composable
fun SearchResultsList(
	modifier: Modifier = Modifier,
	result: Result<List<PdfPageText>>,
	searchScope: SearchScope?,
	versionDataMap: Map<Long, FolderData?>,
	versionsMap: Map<Long, DocumentVersionExtended?>,
	selectedId: Long?,
	selectedPage: Int?,
	onClick: (PdfPageText) -> Unit,
) {

	Column(
		modifier = modifier,
	) {

		Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(horizontal = ComposeDimens.spacing(3))) {
			Text(
				stringResource(R.string.search_results_title),
				fontSize = ComposeDimens.fontSizeResource(R.dimen.text_label_normal),
			)
			Spacer(modifier = Modifier.width(ComposeDimens.spacing(3)))
			// The count text shows only for a non-empty success; it sums hitCount over all pages
			// and also gives the page count, so pages with 2, 1 and 4 hits give 7 and 3.
			if (result is Result.Success && result.value.isNotEmpty()) {
				Text(
					stringResource(
						R.string.search_results_info,
						result.value.sumOf { it.hitCount },
						result.value.size
					),
					modifier = Modifier.weight(1f),
					fontSize = ComposeDimens.fontSizeResource(R.dimen.text_label_normal),
					textAlign = TextAlign.End,
				)
			}
		}

		Spacer(modifier = Modifier.height(ComposeDimens.floatSpacing(1.5f)))
		HorizontalDivider()

		//**** Error ***********************************************************************************
		val fontSize = ComposeDimens.fontSizeResource(R.dimen.text_label_small)
		// A result that is neither Failure nor Success shows only the header and divider.
		if (result is Result.Failure) {
			Text(
				stringResource(R.string.search_results_error),
				modifier = Modifier
					.padding(top = ComposeDimens.spacing(12))
					.align(Alignment.CenterHorizontally),
				textAlign = TextAlign.Center,
				fontSize = fontSize,
				lineHeight = fontSize * 5 / 3
			)
		}

		if (result is Result.Success) {
			if (result.value.isEmpty()) {
				//**** No Results ******************************************************************************
				Text(
					stringResource(R.string.search_results_empty),
					modifier = Modifier
						.padding(top = ComposeDimens.spacing(12))
						.align(Alignment.CenterHorizontally),
					textAlign = TextAlign.Center,
					fontSize = fontSize,
					lineHeight = fontSize * 5 / 3
				)
			} else {
				//**** Results *********************************************************************************
				val labels = remember(result) { mutableStateOf<List<String>>(emptyList()) }

				// The effect restarts on each new result. buildLabels scans the whole list for
				// every item, so it runs on the Default dispatcher.
				LaunchedEffect(result) {
					withContext(Dispatchers.Default) {
						labels.value = result.value
							.buildLabels()
					}
				}

				LazyColumn {
					itemsIndexed(
						items = (result as Result.Success).value,
						key = { index, item -> "${item.versionId}-${item.pageNumber}" }) { index, item ->
						val labelText = if (labels.value.isEmpty()) "" else labels.value[index]
						val text = getItemText(
							item,
							searchScope,
							labelText,
							versionsMap[item.versionId],
							versionDataMap[item.versionId]
						)
						Row(
							modifier = Modifier
								.fillMaxWidth()
								.background(if (index % 2 == 0) MaterialTheme.colorScheme.primary.copy(alpha = 0.1f) else MaterialTheme.colorScheme.surface)
								.clickable { onClick(item) }
								.padding(
									horizontal = ComposeDimens.spacing(3),
									vertical = ComposeDimens.floatSpacing(2.5f)
								),
							verticalAlignment = Alignment.CenterVertically,
						) {
							Text(
								text,
								modifier = Modifier.weight(1f),
								fontSize = ComposeDimens.fontSizeResource(R.dimen.text_label_small),
							)
							// The marker appears only on rows of the selected version.
							if (selectedId != null && selectedId == item.versionId && selectedPage != null) {
								DistanceIcon(
									Modifier
										.padding(start = ComposeDimens.spacing(2))
										.size(dimensionResource(R.dimen.common_icon_size_small)),
									item,
									versionsMap[item.versionId],
									versionDataMap[item.versionId],
									selectedPage!!
								)
							}
						}

						HorizontalDivider()
					}
				}
			}
		}
	}
}

@Composable
private fun DistanceIcon(
	modifier: Modifier = Modifier,
	item: PdfPageText,
	version: DocumentVersionExtended?,
	folder: FolderData?,
	index: Int
) {
	if(version != null && folder != null) {
		// The selected page arrives as index and is turned into a global index, which is compared
		// with the one-based item.pageNumber. For example, a global index of 4 and page 6 give a
		// diff of 1, which draws IconDistance1.
		val pageOffset = PageIndexMapper.toGlobalPageIndex(version, index, folder.pages)
		val diff = abs(item.pageNumber - (pageOffset + 1))

		// Pages more than two away draw nothing.
		when (diff) {
			0 -> IconExact(modifier)
			1 -> IconDistance1(modifier)
			2 -> IconDistance2(modifier)
			else -> {} // nothing
		}
	}
}

/**
 * Circle filled with primary at 0.7 alpha, marking a page one away from the selected page.
 */
@Composable
private fun IconDistance1(modifier: Modifier = Modifier) {
	Box(
		modifier = modifier
			.clip(CircleShape)
			.background(MaterialTheme.colorScheme.primary.copy(alpha = 0.7f))
	)
}

/**
 * Fainter circle at 0.4 alpha, marking a page two away.
 */
@Composable
private fun IconDistance2(modifier: Modifier = Modifier) {
	Box(
		modifier = modifier
			.clip(CircleShape)
			.background(MaterialTheme.colorScheme.primary.copy(alpha = 0.4f))
	)
}

/**
 * Target icon tinted with primary, marking the selected page itself.
 */
@Composable
private fun IconExact(modifier: Modifier = Modifier) {
	Icon(
		painterResource(R.drawable.ic_target),
		contentDescription = null,
		modifier = modifier,
		tint = MaterialTheme.colorScheme.primary
	)
}

@Composable
private fun getItemText(
	item: PdfPageText,
	searchScope: SearchScope?,
	label: String,
	version: DocumentVersionExtended?,
	folder: FolderData?
): AnnotatedString {
	// After splitting, even indexes are plain text and odd indexes are hits, so only the odd ones
	// are made bold.
	val segs = splitHits(item.text)

	return buildAnnotatedString {
		segs.forEachIndexed { index, cur ->
			if (index % 2 == 0) {
				append(cur)
			} else {
				withStyle(SpanStyle(fontWeight = FontWeight.Bold)) {
					append(cur)
				}
			}
		}

		// The line break separates the snippet from the metadata line.
		append('\n')

		// The label in brackets is added only for LIBRARY or FAVORITES scope.
		if (searchScope == SearchScope.LIBRARY || searchScope == SearchScope.FAVORITES) {
			append("[$label] ")
		}

		if (version != null && folder != null) {
			// pageNumber - 1 turns the page into a zero-based index. A negative local index
			// selects the trial pattern, which takes hit count then page number, the reverse order
			// of the normal pattern.
			val offset =
				PageIndexMapper.toLocalPageIndex(version, item.pageNumber - 1, folder.pages) < 0
			if (offset) {
				append(stringResource(R.string.search_result_hits_pattern_trial, item.hitCount, item.pageNumber))
			} else {
				append(stringResource(R.string.search_result_hits_pattern, item.pageNumber, item.hitCount))
			}
		} else {
			append(stringResource(R.string.search_result_hits_pattern, item.pageNumber, item.hitCount))
		}

		// Item labels follow a colon and are joined with commas.
		if (!item.labels.isNullOrEmpty()) {
			append(": ${item.labels.orEmpty().joinToString(", ")}")
		}
	}
}

/**
 * The fragment [text] cut at its hit marks ► and ◄: the even segments are plain text, the odd ones
 * are hits. A fragment that starts inside a hit (a ◄ without its ►) or ends inside one (a ► left
 * open) gets the missing mark first.
 */
internal fun splitHits(text: String): List<String> {
	var marked = text

	val leftD = '►'
	val rightD = '◄'

	// depth counts open ► marks. A ◄ at depth 0 means the fragment starts inside a hit, and depth
	// above 0 at the end means it ends inside one.
	var depth = 0
	var ignoreSuffix = false
	var ignorePrefix = false
	for (c in marked) {
		if (c == leftD) {
			depth++
		}
		if (c == rightD) {
			if (depth == 0) {
				ignorePrefix = true
			} else {
				depth--
			}
		}
	}
	if (depth > 0) {
		ignoreSuffix = true
	}
	if (ignorePrefix) {
		marked = "$leftD$marked"
	}
	if (ignoreSuffix) {
		marked = "$marked$rightD"
	}

	// A leading mark yields an empty first segment, which keeps hits on odd indexes. For example,
	// "ab◄cd ►ef" gets both marks, becomes "►ab◄cd ►ef◄", and splits into "", "ab", "cd ", "ef",
	// "".
	return marked.split(leftD, rightD)
}

/**
 * Each label is versionTitle, else versionName, else empty. The author is appended when another
 * entry has the same documentId but a different versionId, or when there is no title or name. So
 * title T with a sibling version and author A gives "T, A", and an entry with no title or name
 * gives just "A".
 */
private fun List<PdfPageText>.buildLabels(): List<String> {
	return this.map {
		val secondVersion = this.find { other ->
			other.documentId == it.documentId && other.versionId != it.versionId
		}
		var label = ""
		var labelFallback = secondVersion != null
		if(it.versionTitle != null) label = it.versionTitle
		else if (it.versionName != null) label = it.versionName
		else {
			labelFallback = true
			label = ""
		}
		// Append Author to label if no fallback label / second version
		if (labelFallback && it.author != null) {
			label = if (label.isEmpty()) it.author else "$label, ${it.author}"
		}
		return@map label
	}
}
