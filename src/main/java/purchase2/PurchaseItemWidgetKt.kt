/*
 * Draws one purchasable item as a padded column: a title, a description, a right-aligned price or
 * status line, a buy button and the legal terms footer. The status line and the button both read
 * isOwned and price, so they stay consistent. The button is enabled only when the item is not
 * owned and has a price.
 */
package purchase2

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import app.model.PurchasableItem
import de.peltetro.lookup.ui.util.ComposeDimens
import de.peltetro.physician.R
import ui.list.ListButton

@Composable
fun PurchaseItemWidget(
	modifier: Modifier = Modifier,
	item: PurchasableItem,
	onBuyClick: () -> Unit
) {
	Column(
		modifier = modifier
			.padding(horizontal = ComposeDimens.spacing(5)),
		verticalArrangement = Arrangement.Top,
		horizontalAlignment = Alignment.Start
	) {
		val smallTextSize = ComposeDimens.textSize(R.dimen.text_label_small)
		Text(
			modifier = Modifier.padding(top = ComposeDimens.spacing(3)),
			fontSize = ComposeDimens.textSize(R.dimen.text_label_normal),
			fontWeight = FontWeight.Bold,
			text = item.product.title,
		)
		Text(
			modifier = Modifier.padding(top = ComposeDimens.spacing(1)),
			fontSize = smallTextSize,
			// line height is five thirds of the small text size
			lineHeight = smallTextSize * 5f / 3f,
			text = item.product.description
		)
		Text(
			modifier = Modifier
				.align(Alignment.End)
				.padding(top = ComposeDimens.spacing(3)),
			fontSize = ComposeDimens.textSize(R.dimen.text_label_big),
			fontWeight = if (item.price == null) FontWeight.Normal else FontWeight.SemiBold,
			text = if (item.isOwned) {
				// Ownership takes precedence over price, so an owned item shows the owned label
				// even when a price is set. Otherwise a null price shows the coming-soon label, in
				// normal weight instead of semibold.
				stringResource(R.string.in_app_purchase_owned)
			} else {
				item.price ?: stringResource(R.string.in_app_purchase_coming_soon)
			}
		)
		ListButton(
			modifier = Modifier
				.align(Alignment.End)
				.padding(top = ComposeDimens.spacing(2)),
			text = stringResource(R.string.in_app_purchase_product_buy),
			enabled = !item.isOwned && item.price != null,
			onClick = onBuyClick
		)
		// Every item repeats the terms footer below its button, with spacing both above and below
		// it.
		TermsWidget(
			modifier = Modifier
				.padding(vertical = ComposeDimens.spacing(2))
		)
	}
}
