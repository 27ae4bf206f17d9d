// Stand-in for the old client's SDK (com.softproduct.mylbw can't be had): a news item, read from a
// plain JSON form of the old database.
@file:UseSerializers(DateAsMillisSerializer::class)

package com.softproduct.mylbw.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.UseSerializers
import java.util.Date

/**
 * A news item; filterVersion and filterCategory limit it to readers of a version or a category.
 */
@Serializable
data class News(
    val id: Long,
    val date: Date = Date(0),
    val title: String? = null,
    val shortContent: String? = null,
    val filterVersion: Long? = null,
    val filterCategory: Long? = null,
    val isViewed: Boolean = false
)
