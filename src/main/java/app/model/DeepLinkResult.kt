package app.model

import android.net.Uri

/**
 * What a processed deep link points to; [accessStatus] is null when the target can be opened.
 */
sealed class DeepLinkResult {
    abstract val uri: Uri
    abstract val accessStatus: AccessStatus?

    /**
     * A document, optionally a version (its first file) and a 1-based page of it.
     */
    data class DocumentLink(
        override val uri: Uri,
        val documentEid: Long? = null,
        val documentFirstFileEid: Long? = null,
        val documentPage: Int? = null,
        override val accessStatus: AccessStatus?
    ) : DeepLinkResult()

    /**
     * A shared annotation folder with its name and type, when they could be fetched.
     */
    data class AnnotationsFolderLink(
        override val uri: Uri,
        val annotationFolderEid: String,
        val folder: Pair<String, String>?,
        override val accessStatus: AccessStatus?
    ) : DeepLinkResult()
}
