/*
 * Lays out the search scopes as radio-button options in a row that scrolls sideways. Each option
 * compares its own scope with searchScope to decide whether it is selected, and a tap passes that
 * scope to onScopeChanged. The caller owns the selection, so nothing changes on screen until it
 * passes the new scope back. Options that are hidden are not composed at all. A searchScope of
 * DOCUMENT or FAVORITES whose option is hidden therefore leaves no option selected.
 */
package app.search.widget

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.RadioButton
import androidx.compose.material.Text
import androidx.compose.foundation.selection.selectable
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import app.settings.SearchScope
import de.peltetro.lookup.ui.util.ComposeDimens
import de.peltetro.physician.R

/**
 * Where the search looks: this document (offered only when the search was opened from a document,
 * [isVersioned]), the library on the server, or the downloaded publications (offered only when
 * [hasFavorites], i.e. some are downloaded). Nothing is selected while [searchScope] is null.
 */
@Composable
fun SearchScopeSelector(
    searchScope: SearchScope?,
    isVersioned: Boolean,
    hasFavorites: Boolean,
    onScopeChanged: (SearchScope) -> Unit,
) {
    // Horizontal scrolling lets the options run past the screen width and still be reached.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState())
            .padding(horizontal = ComposeDimens.spacing(2)),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (isVersioned) {
            ScopeOption(stringResource(R.string.search_scope_document), searchScope == SearchScope.DOCUMENT) { onScopeChanged(SearchScope.DOCUMENT) }
        }
        // The library option is the only one that is always offered.
        ScopeOption(stringResource(R.string.search_scope_library), searchScope == SearchScope.LIBRARY) { onScopeChanged(SearchScope.LIBRARY) }
        if (hasFavorites) {
            ScopeOption(stringResource(R.string.search_scope_favorites), searchScope == SearchScope.FAVORITES) { onScopeChanged(SearchScope.FAVORITES) }
        }
    }
}

@Composable
private fun ScopeOption(text: String, selected: Boolean, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .selectable(selected = selected, role = Role.RadioButton, onClick = onClick)
            .padding(end = ComposeDimens.spacing(2)),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The RadioButton gets no onClick, so the row's selectable modifier handles taps on both
        // the button and the label. Each tap is handled once, under the RadioButton role.
        RadioButton(selected = selected, onClick = null)
        Text(text)
    }
}
