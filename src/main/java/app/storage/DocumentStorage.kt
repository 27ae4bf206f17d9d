/*
 * Maps documents, versions, pages, media, attachments, news and cache data to File paths under the
 * app storage roots, preferring the external app directories and falling back to internal ones.
 * The private directory helpers create their folder on first access, so most returned paths
 * already have a parent directory. The cache paths create nothing. Public getters never create the
 * files themselves, and findMediaFile is the only one that lists a directory.
 */
package app.storage

import android.content.Context
import app.model.Annotation2
import java.io.File

object DocumentStorage {

	/**
	 * getExternalFilesDir returns null when shared storage is unavailable, and then the internal
	 * files directory is used.
	 */
	private fun getFilesRootDir(context: Context): File =
		context.getExternalFilesDir(null) ?: context.filesDir

	/**
	 * Uses the same fallback for the cache root.
	 */
	private fun getCacheRootDir(context: Context): File =
		context.externalCacheDir ?: context.cacheDir

	// Dossier global des attachments
	private fun getMediaDir(context: Context): File =
		File(getFilesRootDir(context), "media").apply { if (!exists()) mkdirs() }

	// Dossier d’un document
	private fun getDocumentDir(context: Context, documentId: Long): File =
		File(getFilesRootDir(context), "documents/$documentId").apply { if (!exists()) mkdirs() }

	private fun getDocumentMediaDir(context: Context, documentId: Long): File =
		File(getDocumentDir(context, documentId), "media").apply { if (!exists()) mkdirs() }

	private fun getDocumentPagesDir(context: Context, documentId: Long): File =
		File(getDocumentDir(context, documentId), "pages").apply { if (!exists()) mkdirs() }

	private fun getNewsDir(context: Context): File =
		File(getFilesRootDir(context), "news").apply { if (!exists()) mkdirs() }

	/**
	 * Note, drawing, weblink and text annotations get an empty extension, so getAttachmentFile
	 * names them "<uuid>." with a trailing dot.
	 */
	private fun getFileExtension(attachment: Annotation2): String = when (attachment) {
		is Annotation2.Pdf -> "pdf"
		is Annotation2.Audio -> "mp3"
		is Annotation2.Image -> "jpg"
		is Annotation2.Note,
		is Annotation2.DrawingAnnotation,
		is Annotation2.Weblink,
		is Annotation2.TextAnnotation -> ""
	}

	/**
	 * Matches by substring only and ignores dir, so any name containing the uuid matches, for
	 * example "<uuid>.jpg".
	 */
	private fun nameContainsUuid(uuid: String, dir: File, name: String): Boolean =
		name.contains(uuid)

	/**
	 * The stored (encrypted) file of one page: documents/<documentId>/pages/<pageId>.
	 */
	fun getPageFile(context: Context, documentId: Long, pageId: Long): File =
		File(getDocumentPagesDir(context, documentId), pageId.toString())

	fun getDocumentMediaFile(context: Context, documentId: Long, mediaId: Long): File {
		return File(getDocumentMediaDir(context, documentId), mediaId.toString())
	}

	/**
	 * Returns the first match in listing order, or null when nothing matches or the media
	 * directory cannot be listed.
	 */
	fun findMediaFile(context: Context, uuid: String): File? =
		getMediaDir(context).listFiles { dir, name ->
			nameContainsUuid(uuid, dir, name)
		}?.firstOrNull()

	/**
	 * The archive sits beside the page files; for example, version 7 gives
	 * documents/<documentId>/pages/7.tar.gz.
	 */
	fun getArchiveFile(context: Context, documentId: Long, versionId: Long): File =
		File(getDocumentPagesDir(context, documentId), "${versionId}.tar.gz")

	fun getAttachmentFile(context: Context, attachment: Annotation2): File {
		val ext = getFileExtension(attachment)
		return File(getMediaDir(context), "${attachment.uuid}.$ext")
	}

	fun getNewsFile(context: Context, newsId: Long): File {
		return File(getNewsDir(context), newsId.toString())
	}

	fun getCoverFile(context: Context, documentId: Long): File =
		File(getDocumentDir(context, documentId), "cover.png")

	fun getGermanStopWordsFile(context: Context): File {
		return File(getFilesRootDir(context), "german_stop.txt")
	}

	/**
	 * Unlike the document folders, this directory is not created here, so callers must create it
	 * before writing into it.
	 */
	fun getCacheVersionDir(context: Context, versionId: Long): File =
		File(getCacheRootDir(context), "version-$versionId")

	fun getCacheIndexArchiveFile(context: Context, versionId: Long): File {
		return File(getCacheRootDir(context), "version-$versionId-index.zip")
	}

	fun getCacheIndexDir(context: Context, versionId: Long) : File {
		return File(getCacheVersionDir(context, versionId), "index")
	}

	/**
	 * Per-version folder documents/<documentId>/version-<versionId>, created on first use; the
	 * data, cover and index paths below it depend on it.
	 */
	private fun getVersionDir(context: Context, documentId: Long, versionId: Long): File =
		File(getDocumentDir(context, documentId), "version-$versionId").apply { if (!exists()) mkdirs() }
	fun getVersionDataFile(context: Context, documentId: Long, versionId: Long): File =
		File(getVersionDir(context, documentId, versionId), "data.json")

	fun getVersionCoverFile(context: Context, documentId: Long, versionId: Long): File =
		File(getVersionDir(context, documentId, versionId), "cover.png")

	fun getVersionIndexDir(context: Context, documentId: Long, versionId: Long): File =
		File(getVersionDir(context, documentId, versionId), "index")

}
