/*
 * Button action that clears focus, which hides the keyboard, and then asks the model to create the
 * category.
 */
package de.peltetro.lookup.ui.main.menu.categories.create

import androidx.compose.ui.focus.FocusManager

internal class HideKeyboardAndSubmitAction(
    private val focusManager: FocusManager,
    private val model: CreateCategoryViewModel
) : () -> Unit {
    override fun invoke() = hideKeyboardAndSubmit()

    private fun hideKeyboardAndSubmit() {
        focusManager.clearFocus()
        model.createCategory()
    }
}
