/*
 * Builds the cache path documents/documentId/versionId/preview for one version; the file is not
 * created.
 */
package app.util

import android.content.Context

import java.io.File

fun getPreviewFile(context: Context, documentId: Long, versionId: Long): File {
    return File(context.cacheDir, "$DOCUMENTS_DIR/$documentId/$versionId/$PREVIEW_FILENAME")
}

private const val DOCUMENTS_DIR = "documents"
private const val PREVIEW_FILENAME = "preview"
