package ui.list

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * The padding of a row nested in a list: indented, [top] above it.
 */
fun Modifier.listItemPadding(top: Dp): Modifier = padding(start = 16.dp, top = top)

/**
 * The surface behind a list row.
 */
@Composable
fun Modifier.listItemBackground(): Modifier = background(MaterialTheme.colors.surface)
