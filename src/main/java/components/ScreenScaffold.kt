package components

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * The frame of a screen: its top bar (or title bar) above the content. The content gets the
 * scaffold's inner padding as its receiver.
 */
@Composable
fun ScreenScaffold(
    modifier: Modifier = Modifier,
    topBar: @Composable () -> Unit = {},
    titleBar: @Composable () -> Unit = {},
    content: @Composable PaddingValues.() -> Unit,
) {
    Scaffold(
        modifier = modifier,
        topBar = {
            topBar()
            titleBar()
        },
    ) { padding ->
        padding.content()
    }
}
