package app.model

import java.util.Date

/**
 * A news item: its title, date, short content and whether it is still unread.
 */
data class News(
    val id: Long,
    val date: Date,
    val title: String?,
    val content: String?,
    val isUnread: Boolean
)
