/*
 * Rebuilds a weblink from the [title, subtitle, uri] list that WeblinkSaver writes, in that order;
 * an empty list gives no link.
 */
package ui

import androidx.core.net.toUri
import app.model.Annotation2

internal object WeblinkRestorer : (ArrayList<String>) -> Annotation2.Weblink? {
    override fun invoke(saved: ArrayList<String>): Annotation2.Weblink? {
        return if (saved.isEmpty()) {
            null
        } else {
            Annotation2.Weblink(
                title = saved[0],
                subtitle = saved[1],
                uri = saved[2].toUri()
            )
        }
    }
}
