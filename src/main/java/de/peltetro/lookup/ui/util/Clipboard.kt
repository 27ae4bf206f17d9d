/*
 * Copies text to the system clipboard as plain text, then optionally shows a toast built from a
 * string resource.
 */
package de.peltetro.lookup.ui.util

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.annotation.StringRes

fun copyToClipboard(context: Context, text: String, @StringRes messageId: Int?) {
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    // The text serves as both the clip label and its content.
    val clip = ClipData.newPlainText(text, text)
    clipboard.setPrimaryClip(clip)
    // A null messageId copies without any message.
    messageId?.run {
        context.toast(context.getString(this))
    }
}
