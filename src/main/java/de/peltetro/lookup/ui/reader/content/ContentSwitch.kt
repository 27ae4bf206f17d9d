/*
 * Renders a segmented icon switch over the tabs that ContentTab.availableTabs returns for the
 * given expanded flag. Each segment shows an icon and a content description chosen per tab, and a
 * tap is reported to the caller as the tapped ContentTab rather than as its index.
 */
package de.peltetro.lookup.ui.reader.content

import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource

import components.SegmentedSwitch

import de.peltetro.physician.R

@Composable
fun ContentSwitch(
  expanded: Boolean,
  selectedItem: ContentTab,
  onItemClick: (ContentTab) -> Unit,
  modifier: Modifier = Modifier,
) {
  // The switch works with positions in this list, so the selected index and the tapped index both
  // map through it, and indexOf gives -1 when selectedItem is absent for this expanded value.
  val tabs = ContentTab.availableTabs(expanded)
  SegmentedSwitch(
    modifier = modifier,
    itemModifier = Modifier.aspectRatio(1.3f),
    itemsCount = tabs.size,
    selectedItemIndex = tabs.indexOf(selectedItem),
    onItemClick = {
      onItemClick(tabs[it])
    }) { index ->
    val resource = when (tabs[index]) {
      // Neither when has an else branch, so a new ContentTab value needs an entry here and in the
      // description mapping below.
      ContentTab.TOC -> R.drawable.ic_list
      ContentTab.Overview -> R.drawable.ic_grid
      ContentTab.Media -> R.drawable.ic_media
      ContentTab.Annotations -> R.drawable.ic_note
      ContentTab.Bookmarks -> R.drawable.ic_bookmark
    }
    Icon(
      painter = painterResource(resource),
      contentDescription = stringResource(
        when (tabs[index]) {
          ContentTab.TOC -> R.string.publication_details_toc
          ContentTab.Overview -> R.string.reader_contents_overview
          ContentTab.Media -> R.string.reader_contents_media
          ContentTab.Annotations -> R.string.reader_contents_annotations
          ContentTab.Bookmarks -> R.string.reader_contents_bookmarks
        }
      ),
      modifier = Modifier
        .size(dimensionResource(R.dimen.content_switch_icon_size)),
    )
  }
}
