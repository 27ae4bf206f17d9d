package state

import app.model.DocumentVersionExtended
import app.model.FolderData

/**
 * The details of the versions a search looked at, by version id, and their version data (page
 * lists) where the version data is on the device.
 */
data class PreviewMaps(
    val documents: Map<Long, DocumentVersionExtended>,
    val pageFiles: Map<Long, FolderData?>,
)
