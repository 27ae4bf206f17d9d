package ui

import androidx.compose.runtime.saveable.SaverScope
import app.model.Annotation2

// Stores a weblink as [title, subtitle, uri] so it survives state restoration.
internal object WeblinkSaver : (SaverScope, Annotation2.Weblink?) -> ArrayList<String>? {
    /**
     * No link being edited saves null, so nothing is stored and init supplies null on restore.
     */
    override fun invoke(
        scope: SaverScope,
        weblink: Annotation2.Weblink?
    ): ArrayList<String>? {
        return weblink?.let { w ->
            arrayListOf(w.title, w.subtitle, w.uri.toString())
        }
    }
}
