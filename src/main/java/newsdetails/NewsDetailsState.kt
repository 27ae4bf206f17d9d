package newsdetails

import app.model.News

/**
 * The news item shown on the details screen; null until it is loaded.
 */
data class NewsDetailsState(val item: News? = null) {
    fun withItem(item: News): NewsDetailsState = copy(item = item)
}
