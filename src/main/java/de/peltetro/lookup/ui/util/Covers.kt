package de.peltetro.lookup.ui.util

import android.content.Context
import android.net.Uri
import android.text.format.Formatter
import app.model.CoverLoadingStatus
import app.model.DocumentItem
import app.model.DocumentLinkData
import app.storage.DocumentStorage
import de.peltetro.lookup.LookUpApplication

/**
 * Width to height of a cover.
 */
const val CoverAspectRatio: Float = 3f / 4f

/**
 * The address of the version's cover, the file that the library sync loads from the server; null
 * until it is loaded.
 */
fun DocumentItem.coverUrl(): String? =
    if (coverLoadingStatus == CoverLoadingStatus.LOADED) {
        Uri.fromFile(DocumentStorage.getVersionCoverFile(LookUpApplication.applicationContext, documentId, id)).toString()
    } else {
        null
    }

/**
 * The address of the document's cover, as [DocumentItem.coverUrl].
 */
fun DocumentLinkData.coverUrl(): String? =
    if (coverLoadingStatus == CoverLoadingStatus.LOADED) {
        Uri.fromFile(DocumentStorage.getCoverFile(LookUpApplication.applicationContext, id)).toString()
    } else {
        null
    }

/**
 * The image that stands for the version in small rows: its cover.
 */
fun DocumentItem.documentIcon(): String? = coverUrl()

/**
 * The download size of the version (the trial's when only the trial is readable); null when the
 * server gave none.
 */
fun DocumentItem.getSizeLabel(context: Context): String? {
    val size = if (!own && trial) trialPdfSize else pdfSize
    return size?.let { Formatter.formatShortFileSize(context, it) }
}

/**
 * The labels of library items.
 */
object LabelFormatter {
    /** A version: its title and, when it has one, its edition. */
    fun formatItem(version: DocumentItem): String =
        listOfNotNull(version.title, version.edition?.takeIf { it.isNotBlank() }).joinToString(", ")

    /** A document: its title. */
    fun formatDocument(document: DocumentLinkData): String = document.title
}
