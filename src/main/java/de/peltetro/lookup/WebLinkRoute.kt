/*
 * Opens WebLinkScreen with a title and URI read from the back stack entry's arguments and the
 * navController captured at construction.
 */
package de.peltetro.lookup

import android.net.Uri
import weblink.WebLinkScreen

internal class WebLinkRoute(private val navController: v5.w_2) : (r.d_2, v5.j_2, n0.l_2, Int) -> Unit {
    override fun invoke(composable: r.d_2, backQueueEntry: v5.j_2, composer: n0.l_2, i: Int) {
        render(composable, backQueueEntry, composer, i)
    }

    fun render(composable: r.d_2, backQueueEntry: v5.j_2, composer: n0.l_2, i: Int) {
        if (n0.n_2.M()) {
            n0.n_2.X(1269811376, i, -1, "de.peltetro.lookup.NavigationWidget.<anonymous>.<anonymous>.<anonymous>.<anonymous> (MainScreen.kt:348)")
        }
        // e() is called separately for the title and for the uri, and each result is null-checked
        // on its own.
        val arguments = backQueueEntry.e()
        var title = arguments?.getString("title")
        val uriArguments = backQueueEntry.e()
        val uriParam = uriArguments?.getString("uri")
        if (title == null) {
            title = ""
        }
        // A missing "uri" becomes Uri.EMPTY rather than null; otherwise the string is parsed with
        // Uri.parse. With the "" title fallback, the screen always receives a non-null title and
        // Uri.
        val uri: Uri = if (uriParam == null) Uri.EMPTY else Uri.parse(uriParam)
        WebLinkScreen(title, uri, navController, composer, 576)
        if (n0.n_2.M()) {
            n0.n_2.W()
        }
    }
}
