package app.pak

import app.data.serializers.DateSerializer
import java.util.Date
import kotlinx.serialization.Serializable

/**
 * The installations an activation code is used on.
 */
@Serializable
data class PakInstallations(
    val installations: List<Item>,
) {
    /**
     * One installation; code identifies it for removal.
     */
    @Serializable
    data class Item(
        val name: String,
        val code: Long,
        val expiration: Expiration,
        val isActivated: Boolean,
        val isReader: Boolean,
        val isBlocked: Boolean,
        val owner: String? = null,
    )

    /**
     * When the installation's activation expires.
     */
    @Serializable
    data class Expiration(
        @Serializable(with = DateSerializer::class)
        val date: Date,
    )
}
