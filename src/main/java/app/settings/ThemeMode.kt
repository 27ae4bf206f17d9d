package app.settings

import kotlinx.serialization.Serializable

/**
 * The app theme the user picked: follow the system, or always light or dark.
 */
@Serializable
enum class ThemeMode {
    SYSTEM,
    LIGHT,
    DARK
}
