package app.news

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import de.peltetro.lookup.ui.list.ScreenTitleBar
import de.peltetro.physician.R

/**
 * A mapping from UX elements of the [NewsScreen] to composable lambdas.
 */
object ComposableSingletons {
    /**
     * Created once with the object, so every recomposition passes this same lambda instance.
     */
    val newsTitleComposable: @Composable () -> Unit = {
        ScreenTitleBar(title = stringResource(R.string.title_news))
    }
}
