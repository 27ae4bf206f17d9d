/*
 * Shows a sound's progress as a dialog: a full-width bar and an "elapsed / total" time line, with
 * a single confirm button whose label and action come from the caller.
 */
package app.bradefen

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.AlertDialog
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import de.peltetro.lookup.ui.util.DurationFormat
import de.peltetro.lookup.ui.util.spacing

/**
 * The sound popup: its [title], the [progress] (0 to 1) with the time played of [totalTimeMillis],
 * and one [button] (play or stop) calling [onButton].
 */
@Composable
fun AudioPopup(
    title: String,
    onDismiss: () -> Unit,
    progress: Float,
    totalTimeMillis: Int,
    button: String,
    onButton: () -> Unit,
) {
    // Tapping outside or going back calls onDismiss; the only button is the confirm one.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = {
            Column {
                LinearProgressIndicator(progress = progress, modifier = Modifier.fillMaxWidth())
                // The elapsed seconds are the fraction played times the length in milliseconds,
                // divided by 1000 and cut to a whole number. For example, progress 0.5 of 90500 ms
                // gives 45250 / 1000 = 45.25, shown as 45 seconds against a total of 90500 / 1000
                // = 90.
                Text(
                    text = DurationFormat.format((progress * totalTimeMillis / 1000).toInt()) + " / " + DurationFormat.format(totalTimeMillis / 1000),
                    modifier = Modifier.padding(top = spacing(1)),
                )
            }
        },
        confirmButton = { TextButton(onClick = onButton) { Text(button) } },
    )
}
