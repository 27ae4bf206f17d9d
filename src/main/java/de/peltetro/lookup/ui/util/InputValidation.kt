/*
 * Form input checks: email format with a 100-character cap, and two length ranges with inclusive
 * bounds.
 */
package de.peltetro.lookup.ui.util

import android.util.Patterns

fun String.isValidEmail(): Boolean {
    // The pattern sees trimmed text, but the 100 limit counts surrounding spaces too.
    return Patterns.EMAIL_ADDRESS.matcher(this.trim()).matches() && this.length <= 100
}

fun String.isLengthFrom3To50() = this.length in 3..50

fun String.isLengthFrom5To50() = this.length in 5..50
