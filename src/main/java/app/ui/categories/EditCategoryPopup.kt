/*
 * Provides a category-rename dialog in two layers. showEditCategoryPopup holds a remembered
 * visibility flag and draws EditCategoryPopup only while that flag is true. EditCategoryPopup sets
 * up the shared text input popup with the current name. Callers open the dialog by setting the
 * returned state to true. Confirming or cancelling clears the flag, and confirming also passes the
 * entered name on.
 */
package app.ui.categories

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import androidx.compose.material.MaterialTheme
import de.peltetro.physician.R
import popups.TextInputPopup

/**
 * Remembers whether the edit category popup is visible and shows it while the returned state is set
 */
@Composable
fun showEditCategoryPopup(
    currentName: String,
    onConfirm: (String) -> Unit,
): MutableState<Boolean> {

    // remember keeps the flag across recompositions; without it every recomposition would reset
    // the dialog to hidden.
    val showPopup = remember { mutableStateOf(false) }

    if (showPopup.value) {

        // The flag is cleared before onConfirm runs, so the dialog closes even if the callback
        // reopens nothing.
        EditCategoryPopup(
            currentName         = currentName,
            onConfirmClick      = {name ->

                showPopup.value = false

                onConfirm(name)
            },

            onCancelClick = {
                showPopup.value = false
            }
        )
    }

    // The state itself is returned so the caller can open the dialog by writing true to it.
    return showPopup
}



@Composable
fun EditCategoryPopup(
    currentName: String,
    onConfirmClick: (String)->Unit,
    onCancelClick: ()->Unit
) {
    // onConfirm and onDone share one callback, so the keyboard done action commits the name just
    // like the OK button. Input is one line of at most 40 characters.
    TextInputPopup(
        title           = R.string.user_categories_edit_title,
        maxLength       = 40,
        singleLine      = true,
        color           = MaterialTheme.colors.surface,
        hint            = null,
        initialText     = currentName,
        confirmText     = stringResource(id = R.string.common_ok),
        onConfirm       = onConfirmClick,
        onCancel        = { onCancelClick() },
        onDone          = onConfirmClick,
    )
}
