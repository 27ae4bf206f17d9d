package app.reader.popup

import android.net.Uri
import androidx.compose.material.AlertDialog
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.compose.viewModel
import de.peltetro.lookup.ui.reader.widget.RecordAudioPopupViewModel
import de.peltetro.physician.R

/**
 * The record popup of the selection menu: record starts and stop ends a recording, with the time
 * recorded shown; OK hands the recorded file to [onSave] once something was recorded. Cancel (or
 * a tap outside) stops and drops it.
 */
@Composable
fun RecordAudioDialog(
    onSave: (Uri) -> Unit,
    onDismiss: () -> Unit,
    viewModel: RecordAudioPopupViewModel = viewModel(),
) {
    val state = viewModel.state
    val seconds = (state.updatedAt - state.recordingDuration) / 1000
    val dismiss = {
        if (state.isRecording) viewModel.stopRecording()
        viewModel.resetState()
        onDismiss()
    }
    AlertDialog(
        onDismissRequest = dismiss,
        title = { Text(stringResource(R.string.sound_recording_title)) },
        text = { Text("%d:%02d".format(seconds / 60, seconds % 60)) },
        confirmButton = {
            TextButton(
                onClick = {
                    viewModel.resetState()
                    onSave(Uri.fromFile(viewModel.audioFile))
                },
                enabled = !state.isRecording && state.updatedAt > 0,
            ) { Text(stringResource(R.string.common_ok)) }
        },
        dismissButton = {
            TextButton(onClick = { if (state.isRecording) viewModel.stopRecording() else viewModel.startRecording() }) {
                Text(stringResource(if (state.isRecording) R.string.common_stop else R.string.sound_recording_start))
            }
            TextButton(onClick = dismiss) { Text(stringResource(R.string.common_cancel)) }
        },
    )
}
