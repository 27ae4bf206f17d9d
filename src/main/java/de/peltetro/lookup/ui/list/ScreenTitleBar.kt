package de.peltetro.lookup.ui.list

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import components.TopBar

/**
 * A top bar with the screen's title only.
 */
@Composable
fun ScreenTitleBar(title: String, modifier: Modifier = Modifier) {
    TopBar(title = title, modifier = modifier)
}
