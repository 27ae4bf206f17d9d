package app.model

/**
 * An annotation with its folders, type, place and sync state
 */
data class PlacedAnnotation(
    val uuid: AnnotationCacheUuid,
    val folders: List<Annotation3>,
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
     * False for an empty folder list.
     */
    val hasFlaggedFolder
        get() = folders.any { it.isFlagged }

    override fun toString(): String {
        return "PlacedAnnotation(uuid=$uuid, folders=$folders, type=$type, place=$place, updateTimestamp=$updateTimestamp, syncState=$syncState)"
    }
}
