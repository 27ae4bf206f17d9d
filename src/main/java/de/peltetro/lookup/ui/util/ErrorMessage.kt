package de.peltetro.lookup.ui.util

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import api.ApiError
import de.peltetro.physician.R

/**
 * The message shown for an error: the app's string for the server's error codes it knows, the
 * error's own message, else the generic error title.
 */
@Composable
fun errorMessage(error: ApiError?): String = when (error) {
    is ApiError.ErrorCode -> when (error.code) {
        "pak.max.installation.limit" -> stringResource(R.string.activation_details_limit_exceeded)
        "reader.max.installation.limit" -> stringResource(R.string.reader_max_installation_limit)
        "reader.already.exists" -> stringResource(R.string.reader_already_exists_message)
        "pak.not.found" -> stringResource(R.string.activation_details_not_found)
        "pak.is.blocked" -> stringResource(R.string.activation_details_blocked)
        "version.access.denied", "page.access.denied", "media.access.denied" ->
            stringResource(R.string.document_no_read_rights)
        else -> stringResource(R.string.common_error_title)
    }
    is ApiError.Message -> error.message
    else -> stringResource(R.string.common_error_title)
}
