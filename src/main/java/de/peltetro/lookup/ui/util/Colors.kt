/*
 * Theme-derived colors: translucent tints of the primary color for input fields and backgrounds.
 */
package de.peltetro.lookup.ui.util

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

object Colors {
    @Composable
    fun inputFieldBackgroundColor(isEnabled: Boolean): Color {
        // Enabled fields get a 10% primary tint; disabled ones get Color.Unspecified instead of a
        // tint.
        return if (isEnabled) MaterialTheme.colors.primary.copy(alpha = 0.10f) else Color.Unspecified
    }

    @Composable
    fun primaryBackgroundColorWithAlpha(): Color {
        // Dark theme uses a stronger 25% tint than the 10% used in light theme.
        val opacity: Float = if (isSystemInDarkTheme()) .25f else .10f
        return MaterialTheme.colors.primary.copy(alpha = opacity)
    }
}
