/*
 * Draws one category row and wires up its callbacks for the row tap, the check box, the overflow
 * menu and the rename popup. The caller holds the menu's open state through selected, select and
 * unselect. The rename popup's flag comes from showEditCategoryPopup and is raised from the menu.
 */
package app.ui.categories

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Checkbox
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import app.model.Category2 as Category
import components.CustomDropdownMenu
import components.DropdownItem
import de.peltetro.lookup.ui.util.spacing
import de.peltetro.physician.R

/**
 * One category of the list: its name (opening it when [openCategory] is given), a check box when
 * [checkable] is not null, and a menu to rename or delete it. The menu is open while this
 * category is the list's [selected] one.
 */
@Composable
fun CategoryItem(
    category: Category,
    openCategory: (() -> Unit)?,
    selected: Category?,
    select: () -> Unit,
    unselect: () -> Unit,
    onRename: (String) -> Unit,
    onDelete: () -> Unit,
    checkable: Boolean?,
    onCheckedChange: (Boolean) -> Unit,
) {
    val editPopup = showEditCategoryPopup(currentName = category.name, onConfirm = onRename)
    // When openCategory is given, a row tap opens the category. Otherwise a row with a check box
    // toggles it, so checkable true passes false. With neither, onClick is null and the row does
    // not react to taps.
    val onClick = openCategory ?: checkable?.let { checked -> { onCheckedChange(!checked) } }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(horizontal = spacing(4)),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (checkable != null) {
            Checkbox(checked = checkable, onCheckedChange = onCheckedChange)
        }
        Text(category.name, modifier = Modifier.weight(1f))
        Box {
            IconButton(onClick = select) {
                Icon(painterResource(R.drawable.ic_more), contentDescription = category.name)
            }
            // The menu is open while selected == category. unselect closes it, and each menu
            // action calls it before doing its work.
            CustomDropdownMenu(expanded = selected == category, onDismissRequest = unselect) {
                DropdownItem(stringResource(R.string.user_categories_edit_title)) {
                    // Closes the menu first, then raises the popup flag so the rename popup opens
                    // with the current name.
                    unselect()
                    editPopup.value = true
                }
                DropdownItem(stringResource(R.string.common_delete)) {
                    unselect()
                    onDelete()
                }
            }
        }
    }
}
