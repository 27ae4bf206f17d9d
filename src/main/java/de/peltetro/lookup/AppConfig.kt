package de.peltetro.lookup

import app.annotations.DocumentAccess
import app.annotations.NavigationMode
import app.annotations.PakRequirement

/**
 * The app's build settings: how readers log in, whether activation codes take a password, and
 * what reading needs.
 */
object AppConfig {
    val navigationMode: NavigationMode = NavigationMode.NONE
    val passwordRequirement: PakRequirement = PakRequirement.OPTIONAL
    val documentAccess: DocumentAccess = DocumentAccess.PAK_REQUIRED_FOR_READ
}
