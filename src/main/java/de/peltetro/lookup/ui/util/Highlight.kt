package de.peltetro.lookup.ui.util

import androidx.compose.foundation.background
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * A light round background that marks a control as active (e.g. while its menu is open).
 */
@Composable
fun Modifier.highlight(): Modifier = background(MaterialTheme.colors.onPrimary.copy(alpha = 0.2f), CircleShape)
