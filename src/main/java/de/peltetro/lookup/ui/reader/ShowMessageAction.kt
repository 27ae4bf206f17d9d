/*
 * Reopens the reader route for the same document and version at the given page, then consumes the
 * navigation flag.
 */
package de.peltetro.lookup.ui.reader

import de.peltetro.lookup.MainTab

class ShowMessageAction(
    private val navController: androidx.navigation.NavController,
    private val viewModel: ReaderViewModel,
    private val page: Int
) : () -> Unit {
    override fun invoke() = showMessage()

    fun showMessage() {
        navController.navigate(
            MainTab.Routes.readerWithOptionsRoute(viewModel.documentId, viewModel.versionId, page, true)
        )
        // The flag is consumed only after navigate returns; if navigate throws, the flag stays
        // set.
        viewModel.navigationActions.consumeNavigationFlag()
    }
}
