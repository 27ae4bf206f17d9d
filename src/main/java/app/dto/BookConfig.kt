package app.dto

import kotlinx.serialization.Serializable

/**
 * A book's config.json (ConfigService). Its fields come with its first caller.
 */
@Serializable
class BookConfig
