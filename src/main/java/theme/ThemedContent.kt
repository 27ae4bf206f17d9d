package theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material.MaterialTheme
import androidx.compose.material.darkColors
import androidx.compose.material.lightColors
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource
import app.settings.ThemeMode
import de.peltetro.physician.R

/**
 * The app's Material theme in the light or dark variant that [themeMode] picks; SYSTEM follows
 * the device's dark mode.
 */
@Composable
fun ThemedContent(themeMode: ThemeMode, content: @Composable () -> Unit) {
    val dark = when (themeMode) {
        ThemeMode.SYSTEM -> isSystemInDarkTheme()
        ThemeMode.LIGHT -> false
        ThemeMode.DARK -> true
    }
    val primary = colorResource(R.color.theme_primary)
    MaterialTheme(
        colors = if (dark) darkColors(primary = primary) else lightColors(primary = primary),
        content = content,
    )
}
