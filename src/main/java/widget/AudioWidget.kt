/*
 * Turns a byte count into a short size label in the app's very small label text size.
 */
package widget

import android.text.format.Formatter
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import de.peltetro.lookup.ui.util.textSizeResource
import de.peltetro.physician.R

/**
 * The size of a sound's file, under its play icon.
 */
@Composable
fun AudioWidget(modifier: Modifier = Modifier, size: Long) {
    // formatShortFileSize rounds the count to a few digits with a unit, so the label stays short.
    Text(text = Formatter.formatShortFileSize(LocalContext.current, size), modifier = modifier, fontSize = textSizeResource(R.dimen.text_label_very_small))
}
