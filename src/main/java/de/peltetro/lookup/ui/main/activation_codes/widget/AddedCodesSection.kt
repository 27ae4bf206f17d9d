/*
 * Adds an activation-codes section to a lazy list: one header item, then one row per pak in list
 * order. Each row shows the pak's code with an icon chosen by isAvailable, and tapping a row
 * passes that pak to onClick. The header and the rows use the same listItem modifier, minimum
 * height and padding, so they line up as one column. Dividers above and below the header, and
 * after every row, separate the entries.
 */
package de.peltetro.lookup.ui.main.activation_codes.widget

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import common.Divider
import de.peltetro.lookup.ui.util.Colors
import de.peltetro.lookup.ui.util.fontSizeResource
import de.peltetro.lookup.ui.util.listItem
import de.peltetro.lookup.ui.util.spacing
import de.peltetro.physician.R
import app.model.PakState

/**
 * @param onClick called with the clicked pak
 */
fun LazyListScope.addPakItems(
    pakList: List<PakState>,
    onClick: (PakState) -> Unit,
) {
    // The header is a single unkeyed item, so it scrolls with the list and always sits directly
    // above the pak rows.
    item {
        Spacer(modifier = Modifier.height(spacing(4)))
        Divider(modifier = Modifier.listItem())
        Box(
            modifier = Modifier
                .listItem()
                .defaultMinSize(minHeight = dimensionResource(R.dimen.text_item_height))
                .background(Colors.primaryBackgroundColorWithAlpha())
                .padding(horizontal = spacing(3), vertical = spacing(2)),
            contentAlignment = Alignment.CenterStart
        ) {
            Text(
                text = stringResource(R.string.activation_title_codes),
                modifier = Modifier.fillMaxWidth(),
                fontSize = fontSizeResource(R.dimen.text_label_big),
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
            )
        }
        Divider(
            modifier = Modifier.listItem(),
        )
    }

    // Rows are keyed by pak code, so each code must be unique within the whole lazy list, because
    // LazyList rejects duplicate keys. A null contentType puts every row in one type, so rows can
    // reuse each other's composition.
    items(
        count = pakList.size,
        key = { pakList[it].code },
        contentType = { null }
    ) { index ->
        val pak = pakList[index]

        // clickable comes before padding, so the whole padded area responds to taps. The minimum
        // height keeps short codes at text_item_height.
        Box(modifier = Modifier
            .listItem()
            .defaultMinSize(minHeight = dimensionResource(R.dimen.text_item_height))
            .clickable { onClick(pak) }
            .padding(horizontal = spacing(3), vertical = spacing(2)),
            contentAlignment = Alignment.CenterStart) {
            Row(modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically) {
                // weight(1f) lets the code take the width the icon leaves free, so a long code
                // wraps instead of pushing the icon out of the row.
                Text(
                    text = pak.code,
                    modifier = Modifier
                        .weight(1f),
                    fontSize = fontSizeResource(R.dimen.text_label_normal)
                )
                // An available pak gets a check icon tinted with success_color. Any other pak gets
                // an info icon in the theme's error color. Both icons have a null content
                // description, so only the code text is announced.
                if (pak.isAvailable) Icon(painter = painterResource(R.drawable.ic_check),
                    contentDescription = null, modifier = Modifier
                        .padding(start = spacing(2)),
                    tint = colorResource(R.color.success_color))
                else Icon(painter = painterResource(R.drawable.ic_info),
                    contentDescription = null, modifier = Modifier.padding(start = spacing(2)),
                    tint = MaterialTheme.colors.error)
            }
        }
        // This divider closes each row, so every entry ends with a line and the next row's top
        // edge needs none.
        Divider(modifier = Modifier.listItem())
    }
}
