package app.dto

import app.data.serializers.DateSerializer
import java.util.Date
import kotlinx.serialization.Serializable

/**
 * An entry of the news list (NewsService): its id, date, title and short content, and the version
 * or category it is limited to, if any. Not the NewsItem composable of app.news.
 */
@Serializable
data class NewsItem(
    val id: Long,
    @Serializable(with = DateSerializer::class)
    val date: Date,
    val title: String? = null,
    val shortContent: String? = null,
    val filterVersion: Long? = null,
    val filterCategory: Long? = null,
)
