package widgets

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import de.peltetro.lookup.ui.util.textSizeResource
import de.peltetro.physician.R

/**
 * The text recognised in an image, in one small line under it; nothing when there is none.
 */
@Composable
fun ImageOcrExtractedText(modifier: Modifier = Modifier, text: String?) {
    if (text.isNullOrEmpty()) return
    Text(text = text, modifier = modifier, fontSize = textSizeResource(R.dimen.text_label_very_small), maxLines = 1, overflow = TextOverflow.Ellipsis)
}
