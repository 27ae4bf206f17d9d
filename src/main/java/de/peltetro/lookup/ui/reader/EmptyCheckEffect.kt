/*
 * Consumes the reader's navigation flag once the given search results state holds no results.
 */
package de.peltetro.lookup.ui.reader

import app.reader.annotation.SearchResultsState

class EmptyCheckEffect(
    private val state: SearchResultsState,
    private val viewModel: ReaderViewModel
) {
    fun execute() {
        if (state.searchResults.isEmpty()) {
            // When results exist, the flag is left set.
            viewModel.navigationActions.consumeNavigationFlag()
        }
    }
}
