package de.peltetro.lookup.ui.reader

import app.reader.annotation.SearchResultsController

/**
 * Wraps the controller's selectPrevious (back to the previous search result) as a no-argument callback for UI wiring.
 */
class NavigateBackBinding(
    private val controller: SearchResultsController
) : () -> Unit {

    override fun invoke() = goBack()

    fun goBack() {
        controller.selectPrevious()
    }
}
