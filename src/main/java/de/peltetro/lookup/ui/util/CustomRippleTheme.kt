/*
 * Ripple theme whose color comes from the constructor and whose alpha values are the defaults
 * computed for black content in light theme.
 */
@file:Suppress("DEPRECATION_ERROR") // RippleTheme is deprecated at ERROR in material 1.7, the version served here

package de.peltetro.lookup.ui.util

import androidx.compose.material.ripple.RippleAlpha
import androidx.compose.material.ripple.RippleTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

class CustomRippleTheme(private val rippleColor: Color) : RippleTheme {

    @Composable
    override fun defaultColor() = RippleTheme.defaultRippleColor(rippleColor, true)

    @Composable
    override fun rippleAlpha(): RippleAlpha = RippleTheme.defaultRippleAlpha(Color.Black, true)
}
