package app.dto

import kotlinx.serialization.Serializable

/**
 * An entry of the news list (NewsService). Its fields come with its first caller. Not the
 * NewsItem composable of app.news.
 */
@Serializable
class NewsItem
