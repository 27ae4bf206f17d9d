package accountcomponents

import androidx.compose.foundation.layout.Row
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import de.peltetro.physician.R

/**
 * The links to the legal texts a reader signs up under: the terms of use, where the app has
 * them ([conditions]), and the privacy policy.
 */
@Composable
fun ConditionsText(
    modifier: Modifier = Modifier,
    conditions: Boolean,
    onTermsClick: () -> Unit,
    onPrivacyClick: () -> Unit,
) {
    Row(modifier = modifier, verticalAlignment = Alignment.CenterVertically) {
        if (conditions) {
            TextButton(onClick = onTermsClick) {
                Text(stringResource(R.string.account_signup_conditions_terms_popup_title))
            }
        }
        TextButton(onClick = onPrivacyClick) {
            Text(stringResource(R.string.account_signup_conditions_privacy_popup_title))
        }
    }
}
