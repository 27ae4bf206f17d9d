/*
 * Stores a login provider with its raw type and name strings and maps it to the app's
 * SocialNetwork when read. fromDto copies the strings as they come, and toSocialNetwork turns them
 * into AccountType and SocialProvider through their fromCode lookups.
 */
package entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import app.dto.UserProviderResponseDTO
import app.model.AccountType
import app.model.SocialNetwork
import app.model.SocialProvider

/**
 * One social-login provider offered to the reader, row of table social_networks. type and name
 * keep the server's codes.
 */
@Entity(tableName = "social_networks")
data class SocialNetworkEntity(
    @PrimaryKey val id: Long,
    val type: String,
    val name: String,
    val hint: String?,
) {
    /**
     * The codes are parsed again on every call, so any handling of an unknown code happens in
     * fromCode at read time, not when the row is stored.
     */
    fun toSocialNetwork(): SocialNetwork =
        SocialNetwork(
            id = id,
            type = AccountType.fromCode(type),
            name = SocialProvider.fromCode(name),
            hint = hint,
        )

    companion object {
        // The server's id becomes the primary key.
        fun fromDto(dto: UserProviderResponseDTO): SocialNetworkEntity =
            SocialNetworkEntity(
                id = dto.id,
                type = dto.type,
                name = dto.name,
                hint = dto.hint,
            )
    }
}
