package app.search.widget

import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import app.components.SeparatorLine

/** Composable lambda singletons used by the search mode switch. */
internal object SearchModeSwitchComposables {
    /** Draws a 1 dp separator line in the theme color `onBackground`. */
    @JvmField
    val lambda: @Composable () -> Unit = {
        SeparatorLine(color = MaterialTheme.colors.onBackground, thickness = 1.dp)
    }
}
