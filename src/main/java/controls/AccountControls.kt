package controls

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import app.model.SocialNetwork
import app.model.SocialProvider
import de.peltetro.lookup.ui.util.spacing
import de.peltetro.physician.R

/**
 * A hint with an action after it, e.g. "Don't have an account yet?" and "Sign up".
 */
@Composable
fun SignupPrompt(
    modifier: Modifier = Modifier,
    hint: String,
    actionText: String,
    onClick: () -> Unit,
) {
    Row(modifier = modifier, verticalAlignment = Alignment.CenterVertically) {
        Text(hint)
        TextButton(onClick = onClick) { Text(actionText) }
    }
}

/**
 * The social networks a reader can log in or sign up with: a title and one button each.
 */
@Composable
fun SocialNetworkSelect(
    modifier: Modifier = Modifier,
    title: String,
    enabled: Boolean,
    networks: List<SocialNetwork>,
    onSelect: (SocialNetwork) -> Unit,
) {
    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(spacing(2)),
    ) {
        Text(title)
        networks.forEach { network ->
            OutlinedButton(
                onClick = { onSelect(network) },
                enabled = enabled,
                modifier = Modifier.fillMaxWidth(),
            ) {
                Text(network.displayName())
            }
        }
    }
}

/** The name a network's button shows: the app's name for the known providers, else its hint. */
@Composable
private fun SocialNetwork.displayName(): String = when (name) {
    SocialProvider.GOOGLE -> stringResource(R.string.provider_google_plus)
    SocialProvider.FACEBOOK -> stringResource(R.string.provider_facebook)
    SocialProvider.OFFICE365 -> stringResource(R.string.provider_office_365)
    SocialProvider.TWITTER -> stringResource(R.string.provider_twitter)
    else -> hint ?: name.code.orEmpty()
}
