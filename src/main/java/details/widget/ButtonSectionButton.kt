package details.widget

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import de.peltetro.physician.R
import ui.list.ListItemAdvanced

/**
 * One row of the details' [ButtonSection]: the icon ([leadingIconContent] in its place when
 * given), the label ([label], else the string [text]) and what a tap does; a row without
 * [onClick] does nothing.
 */
@Composable
fun ButtonSectionButton(
    @DrawableRes leadingIcon: Int,
    @StringRes text: Int? = null,
    label: String? = null,
    leadingIconContent: (@Composable () -> Unit)? = null,
    onClick: (() -> Unit)?,
) {
    ListItemAdvanced(
        title = label ?: text?.let { stringResource(it) }.orEmpty(),
        onClick = onClick ?: {},
        backgroundColor = MaterialTheme.colors.surface,
        leadingContent = {
            Box(modifier = Modifier.padding(end = dimensionResource(R.dimen.space_x2))) {
                leadingIconContent?.invoke() ?: Icon(
                    painter = painterResource(leadingIcon),
                    contentDescription = null,
                    modifier = Modifier.size(dimensionResource(R.dimen.common_icon_size))
                )
            }
        },
    )
}
