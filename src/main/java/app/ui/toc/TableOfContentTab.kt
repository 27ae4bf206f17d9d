/*
 * Renders the view model's contents as a lazy list with one keyed item per entry. Tapping an entry
 * opens its page. The tap maps the entry's page number through ContentsState.getIndexForPage. A
 * non-negative index goes to onPageOpen, while a negative one shows an info dialog that stays
 * until it is dismissed. Until contents has loaded, the list stays empty.
 */
package app.ui.toc

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import de.peltetro.physician.R
import dialogs.InfoDialog
import ui.list.ListDivider
import ui.list.ListItemAdvanced

@Composable
fun TableOfContentTab(
    viewModel: TableOfContentViewModel,
    onPageOpen: (Int) -> Unit
) {
    // contents is Compose state in the view model, so this tab recomposes once loading fills it.
    val contents = viewModel.contents
    val isShowPageNotAvailableDialog = remember {
        mutableStateOf(false)
    }

    LazyColumn(
        modifier = Modifier.fillMaxSize()
    ) {
        contents?.elements?.forEach {
            contentsListItem(it) {
                // contents is a local val that is non-null inside this loop, so it can be used
                // here without a null check.
                val index = contents.getIndexForPage(it.pageNumber)
                if (index >= 0) {
                    onPageOpen(index)
                } else {
                    isShowPageNotAvailableDialog.value = true
                }
            }
        }
    }

    if (isShowPageNotAvailableDialog.value) {
        InfoDialog(
            message = stringResource(R.string.reader_page_not_available),
            onDismiss = {
                isShowPageNotAvailableDialog.value = false
            }
        )
    }
}

private fun LazyListScope.contentsListItem(
    contentsItem: ContentsItem,
    onClick: () -> Unit,
) {
    // Each entry's key becomes the lazy item key, and LazyColumn rejects duplicate keys, so keys
    // must be unique across entries.
    item(contentsItem.key) {
        // A page number of 0 is shown as "1", and a negative one shows no secondary text. Only
        // level-0 entries are bold.
        ListItemAdvanced(
            title           = contentsItem.caption,
            onClick         = onClick,
            secondaryText   = if (contentsItem.pageNumber >= 0)
                (contentsItem.pageNumber + 1).toString() else null,
            backgroundColor = MaterialTheme.colorScheme.background,

            indentLevel     = contentsItem.nestingLevel,
            verticalAlignment = Alignment.Bottom,
            fontWeight      = if (contentsItem.nestingLevel == 0) FontWeight.Bold else null
        )

        // The divider uses the same indent as its row.
        ListDivider(
            indentLevel = contentsItem.nestingLevel
        )
    }
}
