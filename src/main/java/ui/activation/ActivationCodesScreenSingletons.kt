/*
 * Each lambda is created once and kept in the object, so every caller shares the same instance:
 * one draws the top bar with the activation title.
 */
package ui.activation

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import components.ListEntry
import components.TopBar
import de.peltetro.physician.R

/**
 * Static composable lambdas of the activation codes screen.
 */
internal object ActivationCodesScreenSingletons {

    val titleComposable: @Composable () -> Unit = {
        TopBar(title = stringResource(R.string.title_activation))
    }

    /**
     * ListEntry is called without arguments, so every item looks the same whatever its position.
     */
    val itemComposable: @Composable LazyItemScope.() -> Unit = {
        ListEntry()
    }
}
