/*
 * A category with a local id and an optional remote id. Equality and hashing compare all four
 * constructor values, field by field.
 */
package app.model

class Category2(
    val id: DocumentNodeId,
    val remoteId: DocumentNodeRemoteId?,
    val orderliness: Int,
    val name: String
) {

    /**
     * True while no remote id is set. It never changes, because every field is read-only.
     */
    val isOnlyLocal = remoteId == null

    companion object {}

    /**
     * isOnlyLocal is left out because it follows from remoteId.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Category2) return false

        if (id != other.id) return false
        if (remoteId != other.remoteId) return false
        if (orderliness != other.orderliness) return false
        if (name != other.name) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + (remoteId?.hashCode() ?: 0)
        result = 31 * result + orderliness
        result = 31 * result + name.hashCode()
        return result
    }

    override fun toString(): String {
        return "Category(id=$id, remoteId=$remoteId, orderliness=$orderliness, name=$name)"
    }
}
