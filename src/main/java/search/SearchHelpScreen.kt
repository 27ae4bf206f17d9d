package search

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavController
import components.ScreenScaffold
import components.ScreenTopBar
import de.peltetro.lookup.ui.util.spacing
import de.peltetro.physician.R

/**
 * The help of the search screen (routes `library/search_help` and `reader/search_help`): the
 * modes, the smart operators, the scopes and the results, in plain paragraphs. [inDocument] tells
 * the scopes of the search in a document.
 */
@Composable
fun SearchHelpScreen(
    modifier: Modifier = Modifier,
    navController: NavController,
    inDocument: Boolean,
) {
    ScreenScaffold(
        modifier = modifier,
        topBar = { ScreenTopBar(title = stringResource(R.string.search_help_title), onBack = { navController.popBackStack() }) },
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(spacing(3)),
        ) {
            listOf(
                R.string.search_help_modes,
                R.string.search_help_operators,
                if (inDocument) R.string.search_help_document_scope else R.string.search_help_library_scope,
                R.string.search_help_results,
            ).forEach { text ->
                Text(stringResource(text), modifier = Modifier.padding(bottom = spacing(3)))
            }
        }
    }
}
