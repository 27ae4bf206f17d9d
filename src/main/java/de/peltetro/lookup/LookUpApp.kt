package de.peltetro.lookup

import androidx.compose.runtime.Composable

/**
 * The app's content: the main screen on the theme's background.
 */
@Composable
fun LookUpApp() {
    ComposableSingletons.lambda2()
}
