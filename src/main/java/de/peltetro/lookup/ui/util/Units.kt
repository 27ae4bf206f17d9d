package de.peltetro.lookup.ui.util

import androidx.annotation.DimenRes
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit

/**
 * This many pixels in dp, at the current density.
 */
@Composable
fun Int.pxToDp(): Dp = with(LocalDensity.current) { this@pxToDp.toDp() }

/**
 * The text size of this dimension resource.
 */
@Composable
fun @receiver:DimenRes Int.sp(): TextUnit = textSizeResource(this)
