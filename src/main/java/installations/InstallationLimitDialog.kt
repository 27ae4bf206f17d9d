/*
 * Shows a list dialog of installations with a yes/no confirmation over it. Tapping a name stores
 * it in selected, which brings up the ConfirmationDialog. Yes calls onConfirm with that
 * installation and then clears selected; no, back or a tap outside only clear it. The list dialog
 * stays open throughout, and only its own button, back or a tap outside call onDismiss.
 */
package installations

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.AlertDialog
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import app.model.Installation
import de.peltetro.physician.R
import dialogs.ConfirmationDialog

/**
 * Shown when the device limit is reached: the installations to choose one to remove. A tap on one
 * asks [message]; yes passes it to [onConfirm]. [limitTitle] (else [title]) heads the dialog and
 * [text] is shown above the list.
 */
@Composable
fun InstallationLimitDialog(
    installations: List<Installation> = emptyList(),
    isLoading: Boolean = false,
    title: String,
    message: String,
    onConfirm: (Installation) -> Unit,
    onDismiss: () -> Unit,
    text: String? = null,
    limitTitle: String? = null,
) {
    // remember keeps the chosen installation across recompositions; null means no confirmation is
    // showing.
    var selected by remember { mutableStateOf<Installation?>(null) }
    // The only button sits in the confirm slot but is labelled cancel and calls onDismiss.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onDismiss) { Text(stringResource(R.string.common_cancel)) }
        },
        title = { Text(limitTitle ?: title) },
        text = {
            Column {
                // With a limitTitle the heading shows that instead, so title moves into the body
                // here; without one, title is already the heading and is not repeated.
                if (limitTitle != null) Text(title)
                text?.let { Text(it) }
                // While loading, a bar is shown above the list and the rows stop taking taps, so
                // no new selection can start; a confirmation that is already open stays.
                if (isLoading) LinearProgressIndicator(Modifier.fillMaxWidth())
                // Each installation is a full-width row showing its name, so an empty list leaves
                // only the texts above.
                installations.forEach { installation ->
                    Text(
                        installation.name,
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable(enabled = !isLoading) { selected = installation }
                            .padding(vertical = dimensionResource(R.dimen.space_x2)),
                    )
                }
            }
        },
    )
    selected?.let { installation ->
        ConfirmationDialog(
            message = message,
            onConfirm = { onConfirm(installation) },
            onDismiss = { selected = null },
        )
    }
}
