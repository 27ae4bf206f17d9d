package de.peltetro.lookup

import app.annotations.DocumentAccess
import app.annotations.NavigationMode
import app.annotations.PakRequirement

/**
 * The app's build settings: how readers log in, whether activation codes take a password, and
 * what reading needs. Each is the system property of its name, the enum's name (runs and tests,
 * e.g. `-Dlookup.navigationMode=WEKA` for the WEKA build), else the value given here.
 */
object AppConfig {
    val navigationMode: NavigationMode
        get() = setting("lookup.navigationMode", NavigationMode.NONE)
    val passwordRequirement: PakRequirement
        get() = setting("lookup.passwordRequirement", PakRequirement.OPTIONAL)
    val documentAccess: DocumentAccess
        get() = setting("lookup.documentAccess", DocumentAccess.PAK_REQUIRED_FOR_READ)

    private inline fun <reified T : Enum<T>> setting(property: String, default: T): T =
        System.getProperty(property)?.let { enumValueOf<T>(it) } ?: default
}
