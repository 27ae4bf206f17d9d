/*
 * Keeps one composable lambda that draws the menu title bar, so the phone scaffold gets the same
 * instance on every recomposition.
 */
package menu

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import de.peltetro.lookup.ui.list.ScreenTitleBar
import de.peltetro.physician.R

internal object MenuScreenPhoneSingletons {
  val titleBar: @Composable () -> Unit = @Composable {
    ScreenTitleBar(title = stringResource(id = R.string.title_menu))
  }
}
