/*
 * Holds the latest deep-link result as a StateFlow; processLink assumes online unless told
 * otherwise.
 */
package app.lookup.domain

import android.net.Uri
import app.model.DeepLinkResult
import kotlinx.coroutines.flow.StateFlow

interface LinkHandler {

    fun observeLinks(): StateFlow<DeepLinkResult?>

    fun reset()

    suspend fun processLink(linkStr: Uri, isOnline: Boolean = true)

}
