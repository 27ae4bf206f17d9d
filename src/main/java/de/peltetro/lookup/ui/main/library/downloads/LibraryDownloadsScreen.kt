/*
 * Lists the download queue from the view model, one entry per version, each with its title,
 * progress bar and buttons. Pause and delete go through the view model. Resume calls
 * DownloadService.start directly with the document and version ids. Which of pause or resume
 * appears depends on the version's status; delete is always there.
 */
package de.peltetro.lookup.ui.main.library.downloads

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import app.model.ExtendedLoadingStatus
import components.ScreenScaffold
import components.TopBar
import de.peltetro.lookup.service.DownloadService
import de.peltetro.lookup.ui.util.unwrapState
import de.peltetro.physician.R

/**
 * The download manager: each version in the download queue with its title and progress, and
 * buttons to pause a running or queued download, resume a paused or failed one, and delete it.
 */
@Composable
fun LibraryDownloadsScreen(
    modifier: Modifier = Modifier,
    model: LibraryDownloadsViewModel = hiltViewModel(),
    navController: NavController,
) {
    // Read during composition because the click lambdas below are not composable and cannot read
    // LocalContext themselves.
    val context = LocalContext.current
    // Starts as an empty list, so the column is empty until the repository first emits.
    val downloads by model.downloads.unwrapState()
    ScreenScaffold(
        modifier = modifier,
        topBar = {
            TopBar(
                title = stringResource(R.string.menu_download_manager),
                onNavigateUp = { navController.popBackStack() },
            )
        },
    ) {
        LazyColumn(modifier = Modifier.fillMaxWidth()) {
            // Keyed by version id; LazyColumn rejects duplicate keys, so each version may appear
            // only once in the list.
            items(downloads, key = { it.first.id }) { (version, progress) ->
                Column(modifier = Modifier.padding(dimensionResource(R.dimen.space_medium))) {
                    Text(text = version.title)
                    // LinearProgressIndicator takes a fraction from 0 to 1, for example 0.25 for a
                    // quarter done.
                    LinearProgressIndicator(
                        progress = progress.progress,
                        modifier = Modifier.fillMaxWidth(),
                    )
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // Only running or queued versions can pause and only paused or failed ones
                        // can resume; any other status shows just the delete button.
                        when (version.status) {
                            ExtendedLoadingStatus.InProgressStatus, ExtendedLoadingStatus.QueuedStatus ->
                                TextButton(onClick = { model.pause(version) }) {
                                    Text(stringResource(R.string.downloads_pause))
                                }
                            // ErrorStatus is matched with `is` because it is a type, while the
                            // other statuses are matched by equality.
                            ExtendedLoadingStatus.PausedStatus, is ExtendedLoadingStatus.ErrorStatus ->
                                TextButton(onClick = { DownloadService.start(context, version.documentId, version.id) }) {
                                    Text(stringResource(R.string.downloads_resume))
                                }
                            else -> Unit
                        }
                        TextButton(onClick = { model.delete(version) }) {
                            Text(stringResource(R.string.common_delete))
                        }
                    }
                }
            }
        }
    }
}
