package de.peltetro.lookup.ui.util

import androidx.compose.foundation.background
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.painterResource
import app.model.SocialProvider
import de.peltetro.physician.R

/**
 * The icon of a social network's login. The networks have no art of their own here: each shows
 * the account icon.
 */
@Composable
fun socialNetworkPainter(provider: SocialProvider): Painter = painterResource(R.drawable.ic_tabs_account_outline)

/**
 * Marks an icon as active (its menu is open) with a round highlight behind it.
 */
@Composable
fun Modifier.activeIcon(): Modifier =
    background(MaterialTheme.colors.primary.copy(alpha = 0.15f), CircleShape)
