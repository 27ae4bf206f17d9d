package components

import androidx.annotation.DrawableRes
import androidx.compose.foundation.layout.Row
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import de.peltetro.physician.R

/**
 * A screen's top bar: a back button when a back action is given, the navigation icons, the
 * title, then the action icons.
 */
@Composable
fun TopBar(
    title: String?,
    modifier: Modifier = Modifier,
    actions: List<@Composable () -> Unit> = emptyList(),
    onNavigateUp: (() -> Unit)? = null,
    onBackClick: (() -> Unit)? = null,
    navigationIcons: List<@Composable () -> Unit> = emptyList(),
    actionIcons: List<@Composable () -> Unit> = emptyList(),
) {
    val onBack = onNavigateUp ?: onBackClick
    val navigation = if (onBack != null || navigationIcons.isNotEmpty()) {
        @Composable {
            Row {
                if (onBack != null) TopBarIcon(R.drawable.ic_back, onBack)
                navigationIcons.forEach { it() }
            }
        }
    } else {
        null
    }
    TopAppBar(
        modifier = modifier,
        title = { Text(title.orEmpty(), maxLines = 1, overflow = TextOverflow.Ellipsis) },
        navigationIcon = navigation,
        actions = {
            actions.forEach { it() }
            actionIcons.forEach { it() }
        },
        backgroundColor = MaterialTheme.colors.surface,
    )
}

/**
 * A top bar with a title and a back button.
 */
@Composable
fun ScreenTopBar(
    title: String,
    modifier: Modifier = Modifier,
    onBack: (() -> Unit)? = null,
    onNavigateUp: (() -> Unit)? = null,
    onBackClick: (() -> Unit)? = null,
) {
    TopBar(title = title, modifier = modifier, onNavigateUp = onBack ?: onNavigateUp ?: onBackClick)
}

/**
 * An icon button of a top bar, drawn from a drawable resource.
 */
@Composable
fun TopBarIcon(@DrawableRes icon: Int, onClick: () -> Unit) {
    IconButton(onClick = onClick) {
        Icon(painter = painterResource(icon), contentDescription = null)
    }
}

/**
 * The same icon button of a top bar as [TopBarIcon].
 */
@Composable
fun TopBarIconButton(@DrawableRes icon: Int, onClick: () -> Unit) {
    TopBarIcon(icon, onClick)
}
