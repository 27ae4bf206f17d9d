package app.model

import app.annotation.MarkColor

/**
 * An annotation with its folders, type, place and sync state
 */
data class PlacedAnnotation(
    val uuid: AnnotationCacheUuid,
    val folders: List<AnnotationFolder>,
    val type: AnnotationType,
    val place: AnnotationPlace2,
    val updateTimestamp: Long,
    val syncState: SyncState
) {
    /**
     * Recomputed on every access, keeping folder order and duplicates.
     */
    val folderNames
        get() = folders.map { it.name }

    /**
     * Ids of the folders, in folder order.
     */
    val folderIds
        get() = folders.map { it.id }

    /**
     * The marking colour; null for underlines and strikethroughs.
     */
    val color: MarkColor?
        get() = (type as? AnnotationType.Highlight)?.color

    /**
     * False for an empty folder list.
     */
    val hasFlaggedFolder
        get() = folders.any { it.isFlagged }

    /**
     * Whether the reader may delete the annotation or change its folders in a list: not while it
     * sits in a flagged folder (the selection on a page marks those too).
     */
    val isEditable
        get() = !hasFlaggedFolder

    override fun toString(): String {
        return "PlacedAnnotation(uuid=$uuid, folders=$folders, type=$type, place=$place, updateTimestamp=$updateTimestamp, syncState=$syncState)"
    }
}
