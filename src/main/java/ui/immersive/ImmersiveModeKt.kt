/*
 * Hides the status and navigation bars while the calling composable is in composition, letting a
 * swipe reveal them briefly. The bars are shown again when it leaves composition.
 */
package ui.immersive

import android.app.Activity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.platform.LocalContext
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

@Composable
fun ImmersiveMode() {
    // The cast throws if the composable is hosted in a context that is not an Activity.
    val localView = LocalContext.current as Activity
    val windowInsetsController = WindowCompat.getInsetsController(
        localView.window,
        localView.window.decorView
    )
    DisposableEffect(Unit, effect = {
        windowInsetsController.apply {
            systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            hide(WindowInsetsCompat.Type.systemBars())
        }

        onDispose { //return an DisposableEffectResult
            // Shows the bars again and switches back to swipe-to-show behaviour.
            windowInsetsController.apply {
                show(WindowInsetsCompat.Type.systemBars())
                systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_BARS_BY_SWIPE
            }
        }
    })
}
