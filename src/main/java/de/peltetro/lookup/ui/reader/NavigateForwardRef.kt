package de.peltetro.lookup.ui.reader

import app.reader.annotation.SearchResultsController

internal class NavigateForwardRef(
    private val receiver: SearchResultsController,
) : () -> Unit {
    /**
     * Calls selectNext (the next search result) on the controller captured at construction.
     */
    override fun invoke() = receiver::selectNext.invoke()
}
