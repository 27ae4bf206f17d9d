package app.lookup.domain

import android.net.Uri
import app.model.DeepLinkResult
import vk.j0_2

interface LinkHandler {

    fun observeLinks(): j0_2<DeepLinkResult>

    fun reset()

    /**
     * isOnline defaults to true, so callers that omit it are treated as online.
     */
    suspend fun processLink(linkStr: Uri, isOnline: Boolean = true)

}
