/*
 * Renders the filtered annotations as a spaced, animated list, or a centered message when there
 * are none. The caller owns the revealed-item id and receives changes through the callback, which
 * is passed unchanged to each row. A null item list renders nothing inside the full-size box. An
 * empty list picks between a "filter hides everything" message and a general empty message.
 */
package annotation.widget

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import annotations.folders.AnnotationsState
import de.peltetro.lookup.ui.util.textSize
import de.peltetro.physician.R
import androidx.navigation.NavController
import modifiers.cardBackground
import modifiers.elevatedShadow
import annotations.AnnotationsViewModel

/**
 * The opt-in is required for animateItemPlacement, which is used on each row.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun ListAppearance(
    navController: NavController,
    viewModel: AnnotationsViewModel,
    annotationsState: AnnotationsState,
    revealedAnnotationId: String? = null,
    onRevealedAnnotationChanged: (String?) -> Unit
) {
    Box(
        modifier = Modifier.fillMaxSize()
    ) {
        // Only a non-null list with at least one item gets here; a null list matches neither
        // branch and leaves the box blank.
        if (!annotationsState.filteredItems.isNullOrEmpty()) {
            LazyColumn(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(dimensionResource(id = R.dimen.space_small))
            ) {
                // Keying by uuid lets placement animations and row state follow an annotation when
                // filtering reorders the list; uuids must be unique, because duplicate keys make
                // LazyColumn throw.
                items(
                    count = annotationsState.filteredItems.size,
                    key = { index -> annotationsState.filteredItems[index].uuid }
                ) { index ->
                    val annotation = annotationsState.filteredItems[index]

                    // Every row gets the same revealed id and callback, so any reveal state change
                    // goes back to the caller.
                    AnnotationListItem(
                        modifier = Modifier
                            .elevatedShadow(elevation = 2.dp)
                            .cardBackground()
                            .animateItemPlacement(),
                        navController = navController,
                        viewModel = viewModel,
                        annotation = annotation,
                        annotationRevealedId = revealedAnnotationId,
                        uuid = annotation.uuid,
                        onRevealedAnnotationChanged = onRevealedAnnotationChanged
                    )
                }
            }
        } else if (annotationsState.filteredItems?.isEmpty() == true) {
            // With a filter on and 12 stored items, an empty result shows the filtered message.
            if (annotationsState.isFilterActive && annotationsState.totalItemsCount > 0) {
                Text(
                    text = stringResource(R.string.annotations_filtered_empty_message),
                    modifier = Modifier
                        .align(Alignment.Center)
                        .padding(dimensionResource(id = R.dimen.space_x4)),
                    fontSize = textSize(R.dimen.text_label_small),
                    textAlign = TextAlign.Center
                )
            } else {
                // Reached when no filter is active or the total count is zero.
                Text(
                    text = stringResource(R.string.annotations_empty_message),
                    modifier = Modifier
                        .align(Alignment.Center)
                        .padding(dimensionResource(id = R.dimen.space_x4)),
                    fontSize = textSize(R.dimen.text_label_small)
                )
            }
        }
    }
}
