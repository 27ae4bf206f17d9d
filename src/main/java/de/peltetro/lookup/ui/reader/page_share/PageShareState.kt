package de.peltetro.lookup.ui.reader.page_share

import android.graphics.Bitmap
import api.ApiError

/**
 * The shared page: the version's title and the 1-based page number.
 */
data class SharedPage(val title: String, val number: Long)

/**
 * What the page share screen shows: the page, the link the server made for it and that link as
 * a QR code.
 */
data class PageShareState(
    val page: SharedPage? = null,
    val link: String? = null,
    val qrCode: Bitmap? = null,
    val isLoading: Boolean = false,
    val error: ApiError? = null,
)
