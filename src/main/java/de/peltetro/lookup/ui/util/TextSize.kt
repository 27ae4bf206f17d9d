package de.peltetro.lookup.ui.util

import androidx.annotation.DimenRes
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit

/**
 * The text size (sp) of a dimension resource.
 */
@Composable
fun textSizeResource(@DimenRes id: Int): TextUnit = with(LocalDensity.current) { dimensionResource(id).toSp() }

/** The same as [textSizeResource]. */
@Composable
fun fontSizeResource(@DimenRes id: Int): TextUnit = textSizeResource(id)

/** The same as [textSizeResource]. */
@Composable
fun textUnitResource(@DimenRes id: Int): TextUnit = textSizeResource(id)

/** The same as [textSizeResource]. */
@Composable
fun textSize(@DimenRes id: Int): TextUnit = textSizeResource(id)

/**
 * [multiple] times the base spacing unit, scaled with the user's font size like the text.
 */
@Composable
fun scaledDp(multiple: Number): Dp = spacing(multiple) * LocalDensity.current.fontScale
