/*
 * Shows the two search modes as tab-like text options in one row, and each option reports its mode
 * through onSelectMode. Which option is selected depends only on the searchMode argument. A tap
 * therefore changes the look only after the caller passes the new mode back in.
 */
package app.search.widget

import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.semantics.Role
import app.settings.SearchMode
import de.peltetro.lookup.ui.util.ComposeDimens
import de.peltetro.physician.R

/**
 * The switch between the search modes, smart and characters, with a separator line between them;
 * the selected mode is shown bold in the primary color. Nothing is selected while [searchMode]
 * is null.
 */
@Composable
fun SearchModeSelector(
    searchMode: SearchMode?,
    onSelectMode: (SearchMode) -> Unit,
) {
    // IntrinsicSize.Min limits the row to its children's minimum intrinsic height. A child that
    // fills the height then takes the height of the option texts instead of growing.
    Row(modifier = Modifier.height(IntrinsicSize.Min), verticalAlignment = Alignment.CenterVertically) {
        ModeOption(stringResource(R.string.search_mode_smart), searchMode == SearchMode.SMART) { onSelectMode(SearchMode.SMART) }
        SearchModeSwitchComposables.lambda()
        ModeOption(stringResource(R.string.search_mode_character), searchMode == SearchMode.CHARACTER) { onSelectMode(SearchMode.CHARACTER) }
    }
}

/**
 * The selectable modifier with Role.Tab gives each option tab semantics and a selected state for
 * accessibility. The whole padded text is the touch target.
 */
@Composable
private fun ModeOption(text: String, selected: Boolean, onClick: () -> Unit) {
    Text(
        text = text,
        modifier = Modifier
            .selectable(selected = selected, role = Role.Tab, onClick = onClick)
            .padding(horizontal = ComposeDimens.spacing(2), vertical = ComposeDimens.spacing(1)),
        color = if (selected) MaterialTheme.colors.primary else MaterialTheme.colors.onSurface,
        fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
    )
}
