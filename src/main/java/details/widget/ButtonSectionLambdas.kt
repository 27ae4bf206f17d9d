package details.widget

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.dp
import de.peltetro.physician.R

/**
 * The lambda is held in an object, so every recomposition passes the same instance instead of
 * creating a new one.
 */
internal object ButtonSectionLambdas {
    // Progress indicator shown in place of the download icon while a download is pending
    val buttonSectionLambda: @Composable () -> Unit = {
        CircularProgressIndicator(
            modifier = Modifier
                .size(dimensionResource(R.dimen.common_icon_size))
                .padding(4.dp),
            strokeWidth = 2.dp
        )
    }
}
