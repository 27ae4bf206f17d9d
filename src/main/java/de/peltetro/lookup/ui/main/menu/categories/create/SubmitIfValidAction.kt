/*
 * Keyboard done action that calls createCategory only while the model's canCreate is true.
 */
package de.peltetro.lookup.ui.main.menu.categories.create

internal class SubmitIfValidAction(
    private val model: CreateCategoryViewModel
) : () -> Unit {
    override fun invoke() = submitIfValid()

    private fun submitIfValid() {
        if (model.canCreate) {
            model.createCategory()
        }
    }
}
