package de.peltetro.lookup.ui.reader

/**
 * Provides the page count from reader success state.
 */
internal class CurrentPageSupplier(private val success: ReaderState.Success) : () -> Int {
    override fun invoke(): Int {
        // Returns the total number of pages, not an index; the pager uses it as its size.
        return success.pageCount
    }
}
