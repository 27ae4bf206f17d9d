package app.dto

import kotlinx.serialization.Serializable

/**
 * The body of a reader registration (ReaderService). Its fields come with its first caller.
 */
@Serializable
class ReaderRegistration
