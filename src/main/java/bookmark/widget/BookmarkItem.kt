/*
 * Draws one bookmark row inside a swipe-to-reveal container whose revealed action is delete. The
 * row is a ConstraintLayout with four parts: a page thumbnail on the left, the page number label,
 * an edit icon button at the top end, and the text of the first note below them. The parent passes
 * in which row is revealed and the optional image file. Clicks, edits, deletes, reveal changes and
 * the thumbnail's measured size are all reported back through callbacks.
 */
package bookmark.widget

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntSize
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import coil.compose.AsyncImage
import components.SwipeRevealItem
import components.ThumbnailPlaceholder
import de.peltetro.lookup.ui.util.pageAspectRatio
import de.peltetro.lookup.ui.util.textSizeResource
import de.peltetro.physician.R
import app.model.Bookmark
import app.model.Annotation2 as BookmarkAnnotation
import java.io.File

@Composable
fun BookmarkItem(
  modifier: Modifier = Modifier,
  bookmark: Bookmark,
  onThumbnailSizeChanged: (IntSize) -> Unit,
  revealed: String?,
  image: File?,
  onEditClick: () -> Unit,
  onDeleteClick: () -> Unit,
  onClick: () -> Unit,
  onRevealed: (Boolean) -> Unit,
) {
  // Shadows the parameter with this row's own flag, which is true only when the shared revealed id
  // equals this bookmark's location id.
  val revealed = revealed == bookmark.location.id()
  // Swiping reveals the delete action; the trailing lambda is the row content shown on top.
  SwipeRevealItem(
    modifier = modifier,
    revealed = revealed,
    onRevealed = onRevealed,
    onDeleteClick = onDeleteClick,
  ) {
    val page = bookmark.location.page().number()
    // Only the first note is shown. With no notes, or a first note that is not a Note annotation,
    // noteText is null and the note text renders empty.
    val note = bookmark.notes().firstOrNull()
    val noteText = (note as? BookmarkAnnotation.Note)?.text()

    ConstraintLayout(
      Modifier
        .fillMaxWidth()
        .clickable { onClick() }
    ) {
      // Each reference binds one child below to its constraints, so the children can position
      // themselves relative to each other.
      val (thumbnail, bgPage, bgNote, iconButton) = createRefs()

      // ----------------------------- Thumbnail ----------------------------

      Box(
        modifier = Modifier
          .aspectRatio(pageAspectRatio)
          .fillMaxHeight()
          .constrainAs(thumbnail) {
            // Uses the page aspect ratio at full row height, and each measured size is passed to
            // onThumbnailSizeChanged.
            start.linkTo(parent.start)
          }
          .onSizeChanged(onThumbnailSizeChanged)
      ) {
        // Show the page image when available, otherwise a placeholder
        image?.let {
          // Fit scales the whole page image into the box without cropping.
          AsyncImage(
            model = it,
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Fit,
          )
        } ?: ThumbnailPlaceholder()
      }

      // ----------------------------- Page -----------------------------------

      Text(
        modifier = Modifier
          .constrainAs(bgPage) {
            // The label sits just right of the thumbnail at the top of the row.
            start.linkTo(thumbnail.end)
            top.linkTo(parent.top)
          }
          .padding(
            top = dimensionResource(R.dimen.space_x2),
            start = dimensionResource(R.dimen.space_x2),
          ),
        text = stringResource(R.string.common_page, page),
        fontSize = textSizeResource(R.dimen.text_label_normal),
      )

      // ----------------------------- Note -----------------------------------

      val noteTop = createBottomBarrier(bgPage, iconButton)
      // The note starts below whichever of the page label and the edit button ends lower, so it
      // overlaps neither.
      val noteStartMargin = dimensionResource(R.dimen.space_x2)
      val noteEndMargin = dimensionResource(R.dimen.space_x3)
      val noteBottomMargin = dimensionResource(R.dimen.space_x3)
      // A 12sp small label size, for example, gives a line height of about 20sp.
      val noteLineHeight = textSizeResource(R.dimen.text_label_small) * 1.6666666f
      Text(
        modifier = Modifier
          .constrainAs(bgNote) {
            start.linkTo(thumbnail.end, margin = noteStartMargin)
            end.linkTo(parent.end, margin = noteEndMargin)
            top.linkTo(noteTop)
            bottom.linkTo(parent.bottom, margin = noteBottomMargin)
            // Both dimensions fill the space between the constraints, so text too long for that
            // space is cut off with an ellipsis.
            width = Dimension.fillToConstraints
            height = Dimension.fillToConstraints
          },
        text = noteText ?: "",
        fontSize = textSizeResource(R.dimen.text_label_small),
        textAlign = TextAlign.Start,
        lineHeight = noteLineHeight,
        overflow = TextOverflow.Ellipsis,
        softWrap = true,
      )

      // ----------------------------- Icons ----------------------------------

      val iconSize = dimensionResource(R.dimen.common_icon_size)
      val iconPadding = dimensionResource(R.dimen.space_x1)
      // With a 24dp icon and 4dp padding, for example, the button would be 32dp square.
      val iconButtonSize = iconPadding + iconSize + iconPadding // icon size + click padding
      val iconTopMargin = dimensionResource(R.dimen.space_medium)
      val iconEndMargin = dimensionResource(R.dimen.space_x3)
      IconButton(
        modifier = Modifier
          .size(iconButtonSize)
          .constrainAs(iconButton) {
            // The edit button is pinned to the top end, opposite the thumbnail.
            top.linkTo(parent.top, margin = iconTopMargin)
            end.linkTo(parent.end, margin = iconEndMargin)
            width = Dimension.wrapContent
            height = Dimension.wrapContent
          },
        onClick = onEditClick,
      ) {
        // Drawing the icon at iconSize inside the larger button leaves the padding as extra touch
        // area.
        Icon(modifier = Modifier.size(iconSize),
          painter = painterResource(id = R.drawable.ic_pencil),
          contentDescription = null)
      }
    }
  }
}
