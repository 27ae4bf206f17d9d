package de.peltetro.lookup.ui.reader.content.tabs.annotations.share_folder

import android.graphics.Bitmap
import api.ApiError
import app.model.AnnotationFolder

/**
 * What the folder share screen shows: the folder, the name it is shared under (typed by the
 * reader before the link exists), the link the server made for it and that link as a QR code.
 * [isGenerating] is true while the server makes the link, [isLoading] while the link is fetched
 * or its QR code drawn.
 */
data class AnnotationFolderShareState(
    val folder: AnnotationFolder? = null,
    val sharingName: String = "",
    val link: String? = null,
    val qrCode: Bitmap? = null,
    val isGenerating: Boolean = false,
    val isLoading: Boolean = false,
    val error: ApiError? = null,
)
