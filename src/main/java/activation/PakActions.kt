package activation

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import components.PrimaryButton
import de.peltetro.lookup.ui.util.spacing
import de.peltetro.physician.R

/**
 * The actions on an activation code in its details: reactivate it and deactivate (remove) it,
 * each shown only when offered. While [isLoading] an action runs: a progress bar shows and the
 * buttons are disabled.
 */
@Composable
fun PakActions(
    isLoading: Boolean,
    showButton: Boolean,
    onButtonClick: () -> Unit,
    showSecondaryButton: Boolean,
    onSecondaryButtonClick: () -> Unit,
) {
    if (isLoading) LinearProgressIndicator(Modifier.fillMaxWidth())
    Row(
        modifier = Modifier.fillMaxWidth().padding(spacing(3)),
        horizontalArrangement = Arrangement.spacedBy(spacing(2), Alignment.CenterHorizontally),
    ) {
        if (showButton) {
            PrimaryButton(
                text = stringResource(R.string.activation_details_reactivate),
                enabled = !isLoading,
                onClick = onButtonClick,
            )
        }
        if (showSecondaryButton) {
            OutlinedButton(enabled = !isLoading, onClick = onSecondaryButtonClick) {
                Text(stringResource(R.string.activation_details_deactivate))
            }
        }
    }
}
