package de.peltetro.lookup.ui.util

import android.content.Context
import android.content.res.Resources

/**
 * How many cards a row of the library grid holds: one per [CELL_WIDTH_DP] of width, at least
 * [MIN_COLUMNS].
 */
object GridColumns {
    private const val CELL_WIDTH_DP = 160
    private const val MIN_COLUMNS = 2

    /** The columns of a grid as wide as the context's screen. */
    fun forContext(context: Context): Int = forWidth(context.resources.displayMetrics.widthPixels)

    /** The columns of a grid [px] pixels wide. */
    fun forWidth(px: Int): Int {
        val cell = CELL_WIDTH_DP * Resources.getSystem().displayMetrics.density
        return maxOf(MIN_COLUMNS, (px / cell).toInt())
    }
}
