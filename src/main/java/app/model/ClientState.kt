/*
 * A serializable wrapper around the user's category states. Its equality and hash come from that
 * list alone.
 */
package app.model

import kotlinx.serialization.Serializable

@Serializable
class ClientState(
    val userCategories: List<CategoryClientState>
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ClientState) return false

        if (userCategories != other.userCategories) return false

        return true
    }

    override fun hashCode(): Int {
        // This matches equals, since both use only the list, so equal states hash alike.
        return userCategories.hashCode()
    }

    override fun toString(): String {
        return "ClientState(userCategories=$userCategories)"
    }

    companion object
}
