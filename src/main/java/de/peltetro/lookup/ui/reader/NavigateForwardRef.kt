package de.peltetro.lookup.ui.reader

import app.reader.annotation.SearchResultsController

private class NavigateForwardRef(
    private val receiver: SearchResultsController,
) : () -> Unit {
    /**
     * Calls navigateForward on the controller captured at construction.
     */
    override fun invoke() = receiver::navigateForward.invoke()
}
