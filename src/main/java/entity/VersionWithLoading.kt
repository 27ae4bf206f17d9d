package entity

import androidx.room.Embedded
import androidx.room.Relation

/**
 * A loading entry with its version; version is null while the version row is missing.
 */
data class VersionWithLoading(
    @Embedded val versionLoading: VersionLoading,
    @Relation(parentColumn = "version_id", entityColumn = "id")
    val version: Version?,
)
