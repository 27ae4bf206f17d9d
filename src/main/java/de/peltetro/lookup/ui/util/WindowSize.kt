package de.peltetro.lookup.ui.util

import android.content.res.Resources
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** Screens narrower than this are compact (phones in portrait). */
private const val COMPACT_WIDTH_DP = 600

/** The base spacing unit of the layouts (res: space_x1). */
private const val SPACING_UNIT_DP = 4f

/**
 * Whether the window is of compact width.
 */
@Composable
fun WindowInsets.Companion.isCompactWidth(): Boolean = LocalConfiguration.current.screenWidthDp < COMPACT_WIDTH_DP

/**
 * Whether the device is a tablet. Not composable: it reads the device configuration, so it can be
 * asked while a navigation graph is built.
 */
fun isTablet(): Boolean = Resources.getSystem().configuration.smallestScreenWidthDp >= COMPACT_WIDTH_DP

/**
 * [multiple] times the base spacing unit, e.g. spacing(2) = 8dp.
 */
fun spacing(multiple: Number): Dp = (SPACING_UNIT_DP * multiple.toFloat()).dp
