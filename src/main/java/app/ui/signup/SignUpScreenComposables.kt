package app.ui.signup

import androidx.compose.runtime.Composable
import app.ui.components.SlotContent

// ---------------------------------------------------------------------------
// lambda-1: sign-up screen
// ---------------------------------------------------------------------------

internal val SignUpScreenComposables: @Composable () -> Unit = {
    SlotContent()
}
