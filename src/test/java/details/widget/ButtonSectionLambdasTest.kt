/*
 * Renders the button section's pending-download composable on its own under Robolectric, using the
 * plain Application rather than the app's own class. The test finds the progress indicator by its
 * indeterminate range info and checks its rendered height.
 */
package details.widget

import android.app.Application
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.assertHeightIsEqualTo
import androidx.compose.ui.test.assertRangeInfoEquals
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.unit.dp
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The pending-download indicator of the details' button section, rendered by Compose.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ButtonSectionLambdasTest {

    /**
     * A bare compose rule with no activity of the app; setContent supplies the whole tree.
     */
    @get:Rule
    val compose = createComposeRule()

    @Test
    fun showsAnIndeterminateIndicatorOfTheCommonIconSize() {
        compose.setContent { ButtonSectionLambdas.buttonSectionLambda() }

        // Finding the node by indeterminate range info fails if the indicator shows determinate
        // progress; the assertion that follows repeats that check on the node that was found.
        compose.onNode(hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate))
            .assertRangeInfoEquals(ProgressBarRangeInfo.Indeterminate)
            // common_icon_size (24dp) less the 4dp padding on each side
            .assertHeightIsEqualTo(16.dp)
    }
}
