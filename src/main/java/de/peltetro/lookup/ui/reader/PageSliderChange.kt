package de.peltetro.lookup.ui.reader

import androidx.compose.runtime.MutableIntState

/**
 * Responsibility: Updates the current page, notifies the search actions and saves the page.
 */
internal class PageSliderChange(private val viewModel: ReaderViewModel, private val page: MutableIntState) : (Int) -> Unit {
    override fun invoke(p1: Int) {
        onPageChanged(p1)
    }

    private fun onPageChanged(index: Int) {
        // The local page is written first, so search and persistence receive the same index the
        // next recomposition reads.
        ReaderScaffoldContent.writePage(page, index)
        viewModel.searchActions.onPageSelected(index)
        viewModel.saveLastPage(index)
    }
}
