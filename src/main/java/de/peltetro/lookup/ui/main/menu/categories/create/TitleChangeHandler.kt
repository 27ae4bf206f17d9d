/*
 * Forwards each edit of the title field unchanged to the model's onCategoryTitleInputChanged.
 */
package de.peltetro.lookup.ui.main.menu.categories.create

internal class TitleChangeHandler(
    private val model: CreateCategoryViewModel
) : (String) -> Unit {
    override fun invoke(title: String) = onTitleChanged(title)

    private fun onTitleChanged(title: String) {
        model.onCategoryTitleInputChanged(title)
    }
}
