/*
 * Shows the in-app purchase legal sentence and turns its terms and protection titles into tappable
 * links that open their configured URIs.
 */
package purchase2

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import de.peltetro.lookup.ui.util.ComposeDimens
import de.peltetro.lookup.ui.util.openUri
import de.peltetro.physician.R
import ui.list.LinkSpan
import ui.list.ListLinkText

@Composable
fun TermsWidget(
	modifier: Modifier = Modifier
) {
	// The context is captured during composition because the click lambdas run outside it and
	// cannot read LocalContext themselves.
	val context = LocalContext.current
	
	val termText = stringResource(R.string.in_app_purchase_legal_terms_title)
	val protectionText = stringResource(R.string.in_app_purchase_legal_protection_title)
	// The same title strings are passed here as format arguments and reused as each LinkSpan's
	// linkText, which keeps the link texts identical to the titles placed in the message.
	val actualText = stringResource(
		R.string.in_app_purchase_legal_message,
		termText,
		protectionText
	)
	val termsLink = stringResource(R.string.in_app_purchase_legal_terms_link)
	val protectionLink = stringResource(R.string.in_app_purchase_legal_protection_link)

	ListLinkText(
		modifier = modifier,
		text = actualText,
		links = listOf(
			LinkSpan(
				annotation = "Terms",
				linkText = termText,
				onClick = {
					context.openUri(termsLink)
				}
			),
			LinkSpan(
				annotation = "Protection",
				linkText = protectionText,
				onClick = {
					context.openUri(protectionLink)
				}
			)
		),
		fontSize = ComposeDimens.textSize(R.dimen.text_label_small),
		textAlign = TextAlign.Center
	)
}
