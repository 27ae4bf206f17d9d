/*
 * Maps each MaterialType constant to the VersionType constant of the same name.
 */
package app.dto

import app.model.VersionType

fun MaterialType.toMaterialType() : VersionType {
    // With no else branch, a new MaterialType constant must be mapped here before this compiles.
    return when(this) {
        MaterialType.LBW -> VersionType.LBW
        MaterialType.NEWSPAPER -> VersionType.NEWSPAPER
        MaterialType.JOURNAL -> VersionType.JOURNAL
        MaterialType.BOOK -> VersionType.BOOK
        MaterialType.CATALOG -> VersionType.CATALOG
        MaterialType.PROSPECT -> VersionType.PROSPECT
        MaterialType.MANUAL -> VersionType.MANUAL
    }
}
