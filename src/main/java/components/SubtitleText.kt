package components

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import de.peltetro.lookup.ui.util.textSizeResource
import de.peltetro.physician.R

/**
 * A small line under a title; nothing when [text] is null.
 */
@Composable
fun SubtitleText(modifier: Modifier = Modifier, text: String?) {
    if (text == null) return
    Text(text = text, modifier = modifier, fontSize = textSizeResource(R.dimen.text_label_very_small), maxLines = 1, overflow = TextOverflow.Ellipsis)
}
