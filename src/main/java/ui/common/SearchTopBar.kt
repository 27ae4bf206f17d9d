/*
 * Builds a top app bar from three slots and adds a plain icon button helper. SearchTopBar places
 * the leading composables in a row, gives the middle box the remaining width to centre the mode
 * selector, and puts the trailing composables in a row at the end, invoking each list entry in
 * order. IconButton draws a drawable inside Material's IconButton, which is imported under an
 * alias because the local function has the same name.
 */
package ui.common

import androidx.annotation.DrawableRes
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.material.IconButton as MaterialIconButton

/**
 * The search screen's top bar: the leading actions, the search mode selector in the middle, the
 * trailing actions.
 */
@Composable
fun SearchTopBar(
    modifier: Modifier = Modifier,
    leadingAction: List<@Composable () -> Unit> = emptyList(),
    trailingAction: List<@Composable () -> Unit> = emptyList(),
    searchMode: @Composable () -> Unit = {},
) {
    TopAppBar(modifier = modifier, backgroundColor = MaterialTheme.colors.surface) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            leadingAction.forEach { it() }
        }
        // TopAppBar lays its content out in a Row, so weight(1f) on this box is what pushes the
        // trailing actions to the far end.
        Box(modifier = Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) {
            searchMode()
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            trailingAction.forEach { it() }
        }
    }
}

/**
 * An icon button drawn from a drawable resource.
 */
@Composable
fun IconButton(
    @DrawableRes icon: Int,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    onClick: () -> Unit,
) {
    MaterialIconButton(onClick = onClick, modifier = modifier, enabled = enabled) {
        Icon(painter = painterResource(icon), contentDescription = null)
    }
}
