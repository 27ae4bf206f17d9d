/*
 * Renders one account row: an optional social network icon, the username, and, when showMenu is
 * set, a gear button that opens a dropdown of account actions. Whether the menu is open is held
 * only inside this composable, while the caller supplies the data, the flags and one callback per
 * action. isExpanded sets the username color and decides whether the gear can be pressed. Each
 * menu item closes the menu first and then runs its callback.
 */
package app.account.widget

import uistate.AccountData
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.LocalMinimumInteractiveComponentEnforcement
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp

import widget.HorizontalDivider
import components.CustomDropdownMenu
import components.DropdownItem

import de.peltetro.lookup.ui.util.activeIcon
import de.peltetro.lookup.ui.util.socialNetworkPainter
import de.peltetro.lookup.ui.util.spacing
import de.peltetro.lookup.ui.util.textSizeResource
import de.peltetro.physician.R

/**
 * The opt-in is needed for LocalMinimumInteractiveComponentEnforcement, which Material marks as
 * experimental.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun AccountWidget(
    modifier: Modifier = Modifier,
    accountData: AccountData,
    isExpanded: Boolean,
    showMenu: Boolean,
    onAccountManagementClick: () -> Unit,
    onChangePasswordClick: () -> Unit,
    onDeleteAccountClick: () -> Unit,
) {
    // Kept with remember rather than a saveable state, so it starts closed again whenever the row
    // re-enters composition. It is true only between a gear click and either a dismiss or an item
    // click.
    var menuExpanded by remember { mutableStateOf(false) }

    Row(
        modifier = modifier
            .height(dimensionResource(R.dimen.text_item_height))
            .padding(horizontal = dimensionResource(R.dimen.space_x3)),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon is drawn only for accounts linked to a social network and is picked by the
        // network's name. Without one, the username starts right at the row's padding.
        accountData.socialNetwork?.let { sn ->
            Icon(
                painter = socialNetworkPainter(sn.name),
                contentDescription = null,
                modifier = Modifier
                    .padding(end = spacing(2))
                    .size(dimensionResource(R.dimen.common_icon_size))
            )
        }
        // Weight 1f gives the name all the width left after the icon and spacer, which pushes the
        // gear to the row's end. When isExpanded is false the name is drawn in the error color.
        Text(
            text = accountData.username,
            modifier = Modifier.weight(1f),
            color = if (isExpanded) MaterialTheme.colors.onBackground else MaterialTheme.colors.error,
            fontSize = textSizeResource(R.dimen.text_label_normal)
        )

        Spacer(Modifier.width(dimensionResource(R.dimen.space_x2)))

        // When showMenu is false, neither the button nor the menu is composed, so none of the
        // action callbacks can fire.
        if (showMenu) {
            // Let the gear button keep the icon's size instead of the minimum touch target
            CompositionLocalProvider(LocalMinimumInteractiveComponentEnforcement provides false) {
                // Disabled while isExpanded is false, so the menu can only be opened in the
                // expanded state.
                IconButton(
                    onClick = { menuExpanded = true },
                    enabled = isExpanded,
                ) {
                    val iconModifier = Modifier.size(dimensionResource(R.dimen.common_icon_size))
                    // While the menu is open, the icon switches to active styling and the primary
                    // tint.
                    Icon(
                        painter = painterResource(R.drawable.ic_gear),
                        contentDescription = null,
                        modifier = if (menuExpanded) iconModifier.activeIcon() else iconModifier,
                        tint = if (menuExpanded) MaterialTheme.colors.primary else MaterialTheme.colors.onBackground
                    )

                    // Placed inside the button's content so the menu anchors to the gear, shifted
                    // down by space_x1.
                    CustomDropdownMenu(
                        expanded = menuExpanded,
                        onDismissRequest = { menuExpanded = false },
                        modifier = Modifier.background(MaterialTheme.colors.onBackground),
                        offset = DpOffset(0.dp, dimensionResource(R.dimen.space_x1)),
                    ) {
                        // Every item sets menuExpanded to false before calling its callback, so
                        // the menu closes whatever the callback does.
                        DropdownItem(
                            text = stringResource(R.string.account_management_page),
                            onClick = {
                                menuExpanded = false
                                onAccountManagementClick()
                            },
                        )
                        HorizontalDivider(color = MaterialTheme.colors.background.copy(alpha = 0.5f))
                        // Password change is only offered for accounts not linked to a social network
                        if (accountData.socialNetwork == null) {
                            DropdownItem(
                                text = stringResource(R.string.account_change_password),
                                onClick = {
                                    menuExpanded = false
                                    onChangePasswordClick()
                                },
                            )
                            // This divider sits inside the branch. Linked accounts get two items
                            // with one divider, other accounts get three items with two dividers,
                            // and no divider trails the last item.
                            HorizontalDivider(color = MaterialTheme.colors.background.copy(alpha = 0.5f))
                        }
                        // Delete is always the last entry, whether or not the account is linked.
                        DropdownItem(
                            text = stringResource(R.string.account_delete_account),
                            onClick = {
                                menuExpanded = false
                                onDeleteAccountClick()
                            },
                        )
                    }
                }
            }
        }
    }
}
