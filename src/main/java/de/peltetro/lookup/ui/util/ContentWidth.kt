package de.peltetro.lookup.ui.util

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** The widest a screen's form or text column gets on large screens. */
private val CONTENT_MAX_WIDTH = 600.dp

/**
 * A screen's content column inside a box: centred at the top and at most [CONTENT_MAX_WIDTH]
 * wide.
 */
fun Modifier.centeredMaxWidth(scope: BoxScope): Modifier =
    with(scope) { this@centeredMaxWidth.align(Alignment.TopCenter) }
        .widthIn(max = CONTENT_MAX_WIDTH)
        .fillMaxWidth()

/**
 * A screen's content column inside a scaffold: clear of its bars by [padding], full width up to
 * [CONTENT_MAX_WIDTH].
 */
fun Modifier.screenContent(padding: PaddingValues): Modifier =
    padding(padding).widthIn(max = CONTENT_MAX_WIDTH).fillMaxWidth()
