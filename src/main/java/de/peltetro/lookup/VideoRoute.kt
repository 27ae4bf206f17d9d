/*
 * Plays a video for a navigation destination, taking the "url" string from the back-stack entry on
 * each render and passing it to VideoPlayer with the modifier, navController and changed bits
 * captured at construction.
 */
package de.peltetro.lookup

import androidx.compose.ui.Modifier
import de.peltetro.lookup.ui.reader.media.video.VideoPlayer
import n0.l_2
import n0.n_2
import r.d_2
import v5.j_2
import v5.w_2

internal class VideoRoute(private val modifier: Modifier, private val navController: w_2, private val changed: Int) :
    (d_2, j_2, l_2, Int) -> Unit {
    override fun invoke(composable: d_2, backStackEntry: j_2, composer: l_2, flags: Int) =
        render(composable, backStackEntry, composer, flags)

    fun render(
        composable: d_2,
        backStackEntry: j_2,
        composer: l_2,
        flags: Int
    ) {
        if (n_2.M()) {
            n_2.X(
                -1104834965,
                flags,
                -1,
                "de.peltetro.lookup.NavigationWidget.<anonymous>.<anonymous>.<anonymous>.<anonymous> (MainScreen.kt:483)"
            )
        }
        // A null from backStackEntry.e() or an absent "url" key throws NullPointerException here,
        // so VideoPlayer is not reached.
        val url: String = backStackEntry.e()!!.getString("url")!!
        // changed 2 becomes 2 or 0x40 = 66 for the player, and 0 is passed last.
        VideoPlayer(modifier, navController, url, composer, changed and 0xE or 0x40, 0)
        if (n_2.M()) {
            n_2.W()
        }
    }
}
