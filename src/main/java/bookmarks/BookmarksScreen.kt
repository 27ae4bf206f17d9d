/*
 * Lists the bookmarks of a version from BookmarksViewModel and lets the reader jump to one. Each
 * bookmark is a row showing its 1-based page and, when present, its note. A tap writes the chosen
 * page into the previous back stack entry's saved state under "currentPage" and then pops back, so
 * the screen below must read that key to move to the page.
 */
package bookmarks

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.navigation.NavController
import de.peltetro.lookup.ui.util.ComposeDimens
import de.peltetro.lookup.ui.util.collectAsLifecycleState
import de.peltetro.physician.R

/**
 * The bookmarks tab: each bookmark's page and note. A tap hands the page back to the reader and
 * closes the contents.
 */
@Composable
fun BookmarksScreen(navController: NavController, viewModel: BookmarksViewModel) {
    // Collected in a lifecycle-aware way. The value is null until the view model has read the
    // bookmarks.
    val bookmarks by viewModel.bookmarks.collectAsLifecycleState()
    // While the list is still unknown, nothing is drawn. This stops a loading state from being
    // mistaken for "no bookmarks".
    val list = bookmarks ?: return
    if (list.isEmpty()) {
        Text(stringResource(R.string.reader_contents_no_bookmarks), Modifier.padding(ComposeDimens.spacing(4)))
        return
    }
    // The rows are keyed by uuid, so each bookmark's uuid must be unique within the list.
    LazyColumn(Modifier.fillMaxSize()) {
        items(list, key = { it.uuid }) { bookmark ->
            Column(
                Modifier.fillMaxWidth().clickable {
                    // The page is stored before popping so that the entry underneath already has
                    // it when it resumes. If there is no previous entry, nothing is stored, but
                    // the pop still happens.
                    navController.previousBackStackEntry?.savedStateHandle?.set("currentPage", bookmark.page)
                    navController.popBackStack()
                }.padding(ComposeDimens.spacing(4)),
            ) {
                // Pages are 0-based in the data, so page 0 is shown as "1".
                Text(stringResource(R.string.common_page, bookmark.page + 1), fontWeight = FontWeight.Bold)
                BookmarksViewModel.noteOf(bookmark)?.let { Text(it) }
            }
            Divider()
        }
    }
}
