package app.dto

import kotlinx.serialization.Serializable

/**
 * The kind of publication as the server names it; mapped to the app's VersionType by
 * toMaterialType().
 */
@Serializable
enum class MaterialType {
    LBW,
    NEWSPAPER,
    JOURNAL,
    BOOK,
    CATALOG,
    PROSPECT,
    MANUAL,
}
