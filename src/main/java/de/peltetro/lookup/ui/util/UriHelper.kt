package de.peltetro.lookup.ui.util

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns

/**
 * Reads what a content address names.
 */
object UriHelper {

    /**
     * The display name of the file at [uri], or its last path segment; null when neither is known.
     */
    fun resolveName(uri: Uri, context: Context): String? {
        val name = runCatching {
            context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
                if (cursor.moveToFirst()) cursor.getString(0) else null
            }
        }.getOrNull()
        return name ?: uri.lastPathSegment
    }
}
