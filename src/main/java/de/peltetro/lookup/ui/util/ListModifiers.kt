package de.peltetro.lookup.ui.util

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.Modifier

/**
 * A row of a list: the full width of the list.
 */
fun Modifier.listItem(): Modifier = fillMaxWidth()

/**
 * The horizontal padding of a screen's content.
 */
fun Modifier.defaultPadding(): Modifier = padding(horizontal = spacing(4))
