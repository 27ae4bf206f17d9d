/*
 * A serializable named list of document ids, written under the keys name and docs. Equality
 * compares the name and the list element by element.
 */
package app.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class CategoryClientState(
    @SerialName("name")
    val categoryName: String,
    @SerialName("docs")
    val documentIds: List<DocumentId>
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CategoryClientState) return false

        if (categoryName != other.categoryName) return false
        // List equality depends on order, so the same ids in a different order are not equal.
        if (documentIds != other.documentIds) return false

        return true
    }

    override fun hashCode(): Int {
        var result = categoryName.hashCode()
        result = 31 * result + documentIds.hashCode()
        return result
    }

    override fun toString(): String {
        return "CategoryClientState(categoryName=$categoryName, documentIds=$documentIds)"
    }

    companion object
}
