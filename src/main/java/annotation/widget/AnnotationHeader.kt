/*
 * Shows an annotation's page label and its color indicator side by side in a row. Both children
 * align on a shared text baseline, so the indicator lines up with the label.
 */
package annotation.widget

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import de.peltetro.lookup.ui.util.ComposeDimens
import de.peltetro.physician.R
import app.model.PlacedAnnotation

/**
 * Widget representing the header of an annotation in the list which contains information including page and color.
 */
@Composable
fun AnnotationHeader(
    modifier: Modifier = Modifier,
    annotation: PlacedAnnotation
) {
    // The value from place.pages is formatted into the common_page string as its argument.
    val page = annotation.place.pages

    Row(
        modifier = modifier
    ) {
        Text(
            text = stringResource(id = R.string.common_page, page),
            modifier = Modifier.alignByBaseline(),
            fontSize = ComposeDimens.textSize(R.dimen.text_label_normal),
        )

        // The start padding keeps the indicator off the page label.
        AnnotationColorIndicator(
            Modifier
                .padding(start = ComposeDimens.dp(0.75f))
                .alignByBaseline(),
            annotation.color,
        )
    }
}
