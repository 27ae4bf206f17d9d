package app.dto

import app.pak.PakInstallations
import kotlinx.serialization.Serializable

/**
 * The installations of a reader account (ReaderService), in the same shape as the installations
 * of an activation code.
 */
@Serializable
data class ReaderInstallations(
    val installations: List<PakInstallations.Item>,
)
