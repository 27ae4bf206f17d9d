package app.dto

import kotlinx.serialization.Serializable

/**
 * The reader credentials sent to delete an account, to log in and to list or remove a reader's
 * installations (ReaderService). Its fields come with its first caller.
 */
@Serializable
class ReaderInstallationRequest
