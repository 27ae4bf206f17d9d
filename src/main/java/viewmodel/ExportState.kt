package viewmodel

import api.ApiError

/**
 * The export of a version's annotations: [Hidden] while nothing is asked, [Ready] once the reader
 * has named the export [text].
 */
sealed class ExportState {
    data object Hidden : ExportState()
    data object Editing : ExportState()
    data class Ready(val text: String) : ExportState()
}

/**
 * How the last export ended.
 */
sealed class ExportResult {
    data object Success : ExportResult()
    data class Error(val error: ApiError) : ExportResult()
}
