package entity

import androidx.room.Embedded
import androidx.room.Junction
import androidx.room.Relation
import app.model.DocumentLinkData

/**
 * A document with its versions and the categories it is linked to.
 */
data class DocumentWithCategories(
    @Embedded val document: Document,
    @Relation(parentColumn = "document_id", entityColumn = "document_id")
    val versions: List<Version>,
    @Relation(
        parentColumn = "document_id",
        entityColumn = "category_id",
        associateBy = Junction(
            value = DocumentCategory::class,
            parentColumn = "document_id",
            entityColumn = "category_id",
        ),
    )
    val categories: List<Category>,
) {
    /**
     * The document as the library shows it; its collections are the ids of its categories.
     */
    fun toDocumentLinkData(): DocumentLinkData =
        DocumentLinkData(
            id = document.id,
            orderliness = document.orderliness,
            title = document.title,
            versions = versions.map { it.toDocumentItem() },
            titleShort = document.titleShort,
            description = document.description,
            authors = document.authors,
            isbn = document.isbn,
            type = document.type,
            collections = categories.map { it.id },
            coverLoadingStatus = document.coverLoadingStatus,
            rentExpiration = document.readRightEndDate,
        )
}
