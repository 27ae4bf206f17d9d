package app.dto

import kotlinx.serialization.Serializable

/**
 * The installations of a reader account (ReaderService). Its fields come with its first caller.
 */
@Serializable
class ReaderInstallations
