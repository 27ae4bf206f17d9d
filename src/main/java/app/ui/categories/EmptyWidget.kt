/*
 * Fills the available space with a centred message and a create button that calls onCreateClick.
 * The text, the button and two spacers are stacked in one column that is centred vertically as a
 * whole.
 */
package app.ui.categories

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import de.peltetro.lookup.ui.util.scaledDp
import de.peltetro.lookup.ui.util.textUnitResource
import de.peltetro.physician.R
import components.PrimaryButton

@Composable
fun EmptyWidget(
    onCreateClick: ()->Unit,
) {
    Column(
        modifier             = Modifier.fillMaxSize(),
        verticalArrangement  = Arrangement.Center,
        horizontalAlignment  = Alignment.CenterHorizontally
    ) {

        // The line height is derived from the label size: for example, 12sp × 1.3333334 gives a
        // 16sp line height.
        val fontSize = textUnitResource(R.dimen.text_label_small)
        Text(
            stringResource(id = R.string.user_categories_empty_message),
            modifier = Modifier.padding(horizontal = scaledDp(11)),
            fontSize = fontSize,
            textAlign = TextAlign.Center,
            lineHeight = fontSize * 1.3333334f,
        )
        // Leaves a small gap of 4 scaled dp between the message and the button.
        Spacer(modifier = Modifier.height(scaledDp(4)))

        PrimaryButton(text = stringResource(id = R.string.common_create), onClick = onCreateClick)

        // This trailing 10 scaled dp spacer counts toward the centred column height. It lifts the
        // text and button about 5 scaled dp above the exact centre.
        Spacer(modifier = Modifier.height(scaledDp(10)))
    }
}
