/*
 * Two screens share one layout: a scaffold whose top bar navigates up, around content read from a
 * view model's state flow. LegalScreen shows a loading indicator until its model's text arrives,
 * then renders that text as HTML in a scrolling block. LegalListScreen lists the documents its
 * model reports and, on a tap, navigates to the single-document route, carrying the localized
 * title it just showed.
 */
package de.peltetro.lookup.ui.main.menu.legal

import android.net.Uri
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.core.text.HtmlCompat
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import components.LoadingIndicator
import components.ScreenScaffold
import components.ScreenTopBar
import de.peltetro.lookup.MainTab
import de.peltetro.lookup.ui.util.collectAsState
import de.peltetro.physician.R
import ui.list.ListDivider
import ui.list.ListItem
import ui.text.CharSequenceText

/**
 * One legal document: its title and its text, from the menu or from the account screens.
 */
@Composable
fun LegalScreen(
    modifier: Modifier = Modifier,
    model: LegalItemViewModel = hiltViewModel(),
    navController: NavController,
) {
    val text by model.text.collectAsState()
    ScreenScaffold(
        modifier = modifier,
        topBar = { ScreenTopBar(title = model.title, onBack = { navController.navigateUp() }) },
    ) {
        // Copied into a local so the null check below smart-casts it; a delegated property such as
        // text cannot be smart-cast.
        val html = text
        // Null means still loading. An empty string, which LegalItemViewModel sets when no version
        // is known, renders as an empty page rather than the indicator.
        if (html == null) {
            LoadingIndicator(Modifier.fillMaxSize())
        } else {
            // fromHtml returns a styled CharSequence, hence CharSequenceText. verticalScroll comes
            // before padding, so the padding scrolls along with the text.
            CharSequenceText(
                text = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_COMPACT),
                modifier = Modifier
                    .verticalScroll(rememberScrollState())
                    .padding(dimensionResource(R.dimen.space_big)),
            )
        }
    }
}

/**
 * The legal documents on offer; a tap opens one.
 */
@Composable
fun LegalListScreen(
    modifier: Modifier = Modifier,
    model: LegalScreenViewModel = hiltViewModel(),
    navController: NavController,
) {
    // Empty until the consent configuration lists versions; a document appears only if its slug
    // has a version there.
    val documents by model.documents.collectAsState()
    ScreenScaffold(
        modifier = modifier,
        topBar = { ScreenTopBar(title = stringResource(R.string.menu_legal), onBack = { navController.navigateUp() }) },
    ) {
        Column {
            documents.forEach { document ->
                val title = stringResource(
                    when (document) {
                        MainTab.LegalDocument.TermsOfUse -> R.string.legal_terms_of_use
                        MainTab.LegalDocument.Privacy -> R.string.legal_data_privacy
                        MainTab.LegalDocument.Imprint -> R.string.legal_imprint
                    }
                )
                // The title is passed through Uri.encode because it travels inside the route
                // string, where characters such as a slash or a space are reserved.
                ListItem(
                    title = title,
                    onClick = { navController.navigate(MainTab.legalWithTitleRoute(document, "menu", Uri.encode(title))) },
                )
                ListDivider()
            }
        }
    }
}
