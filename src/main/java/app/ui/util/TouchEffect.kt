package app.ui.util

import androidx.compose.ui.Modifier

/**
 * Marks an element that reacts to touch; the clickable that follows it draws the ripple, so it
 * adds nothing of its own.
 */
fun Modifier.touchEffect(): Modifier = this
