/*
 * Holds two fixed composable lambdas. lambda2 draws a full-size Surface in the theme's background
 * color and fills it by calling lambda1, which shows MainScreen.
 */
package de.peltetro.lookup

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

object ComposableSingletons {
    val lambda1: @Composable () -> Unit = {
        MainScreen()
    }

    val lambda2: @Composable () -> Unit = {
        Surface(
            modifier = Modifier.fillMaxSize(),
            color = MaterialTheme.colors.background,
            content = lambda1,
        )
    }
}
