/*
 * Wraps a plain-text send intent in the system chooser, so the user picks the receiving app.
 */
package de.peltetro.lookup.ui.util

import android.content.Context
import android.content.Intent

/**
 * Opens the system's share sheet with [text].
 */
fun shareText(context: Context, text: String) {
    val intent = Intent(Intent.ACTION_SEND)
        .setType("text/plain")
        .putExtra(Intent.EXTRA_TEXT, text)
    // The new-task flag lets a context that is not an activity start the chooser.
    context.startActivity(Intent.createChooser(intent, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}
