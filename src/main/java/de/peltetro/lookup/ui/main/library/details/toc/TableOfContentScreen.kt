/*
 * Shows a publication version's table of contents once the screen's view model has both the
 * document and the version. It then builds a second view model for the tab, using a factory from
 * the activity's Hilt entry point. That view model is keyed by document and version id, so each
 * pair gets its own instance. A tapped entry's page index goes into the reader route together with
 * the two ids.
 */
package de.peltetro.lookup.ui.main.library.details.toc

import android.app.Activity
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import app.ui.toc.TableOfContentTab
import app.ui.toc.TableOfContentViewModel as ContentsViewModel
import components.ScreenScaffold
import components.TopBar
import dagger.hilt.android.EntryPointAccessors
import de.peltetro.lookup.MainActivity
import de.peltetro.lookup.MainTab
import de.peltetro.lookup.ui.util.collectAsStateLifecycleAware
import de.peltetro.physician.R

/**
 * The table of contents of a publication's version: its entries in a [TableOfContentTab]; an
 * entry opens the reader at its page.
 */
@Composable
fun TableOfContentScreen(
    modifier: Modifier = Modifier,
    navController: NavController,
    model: TableOfContentViewModel = hiltViewModel(),
) {
    // Null until the document and the version are both read, or when either is missing; in that
    // case the box stays empty.
    val state = model.state.collectAsStateLifecycleAware().value
    ScreenScaffold(
        modifier = modifier,
        topBar = {
            TopBar(
                title = stringResource(R.string.publication_details_toc),
                onBackClick = { navController.popBackStack() }
            )
        }
    ) {
        Box(modifier = Modifier.padding(this)) {
            // Destructures the pair as (document, version), so the order of the pair matters.
            state?.let { (document, version) ->
                val factory = EntryPointAccessors.fromActivity(
                    LocalContext.current as Activity,
                    MainActivity.MainActivityEntryPoint::class.java,
                ).tocFactory()
                // The key, for example "toc: 12, 34" for document 12 and version 34, keeps one tab
                // view model per pair, and the factory receives that same pair.
                TableOfContentTab(
                    viewModel = viewModel(
                        key = "toc: ${document.id}, ${version.id}",
                        factory = ContentsViewModel.provideFactory(factory, document, version)
                    ),
                    onPageOpen = { index ->
                        navController.navigate(MainTab.readerWithOptionsRoute(document.id, version.id, index))
                    }
                )
            }
        }
    }
}
