package app.lookup.domain

import result.Result

interface PageStateStore {
    suspend fun updatePosition(pageId: Long, page: Int, scroll: Int, isClear: Boolean)
    suspend fun setFlag(documentId: Long, enabled: Boolean)
    suspend fun renameEntry(itemId: Long, folderId: Int, name: String)
    /**
     * Only submitStatisticsRecords() reports failure; the other writes here return nothing.
     */
    suspend fun submitStatisticsRecords(): Result<Unit>
}
