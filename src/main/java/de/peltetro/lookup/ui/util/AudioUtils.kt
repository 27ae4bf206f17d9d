package de.peltetro.lookup.ui.util

import android.content.Context
import android.media.MediaMetadataRetriever
import android.net.Uri
import app.model.Annotation2
import java.io.File

/**
 * The file of a sound attachment: its address, and its length.
 */
object AudioUtils {

    /**
     * The address of the sound's file; null while the file is missing.
     */
    fun uri(attachment: Annotation2.Audio, context: Context): Uri? =
        File(attachment.path).takeIf { it.exists() }?.let(Uri::fromFile)

    /**
     * The length of the sound in milliseconds; 0 when its file cannot be read as a sound.
     */
    fun formatDuration(attachment: Annotation2.Audio, context: Context): Long {
        val uri = uri(attachment, context) ?: return 0
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(context, uri)
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull() ?: 0
        } catch (e: RuntimeException) {
            0
        } finally {
            retriever.release()
        }
    }
}

/**
 * A length in seconds as minutes and seconds, e.g. 62 as "1:02".
 */
object DurationFormat {
    fun format(seconds: Int): String = "%d:%02d".format(seconds / 60, seconds % 60)
}

/**
 * What an image loader loads for the image attachment: its file.
 */
fun Annotation2.Image.imageModel(context: Context): File = app.storage.DocumentStorage.getAttachmentFile(context, this)
