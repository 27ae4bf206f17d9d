/*
 * Formats a float to a fixed number of decimals, Locale.US forcing a dot separator.
 */
package app.util

import java.util.Locale

fun formatFloat(f: Float, decimals: Int): String {
    return "%.${decimals}f".format(Locale.US, f)
}
