/*
 * Provides three small composables for screens: a centred empty-state message, an icon button
 * whose tint shows whether an option is on, and a permission request that is made only while the
 * permission is missing. None of them keeps state; the selection and the permission answer belong
 * to the caller and go in and out through parameters and callbacks.
 */
package de.peltetro.lookup.ui.components

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.DrawableRes
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.core.content.ContextCompat
import android.content.pm.PackageManager
import de.peltetro.physician.R

/**
 * A message in the middle of an empty screen.
 */
@Composable
fun EmptyText(text: String) {
    // The box fills the screen and centres the text both ways; TextAlign.Center also centres each
    // wrapped line.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(dimensionResource(R.dimen.space_x3)),
        contentAlignment = Alignment.Center,
    ) {
        Text(text = text, textAlign = TextAlign.Center)
    }
}

/**
 * A top-bar icon button that is tinted with the primary colour while its option is on.
 */
@Composable
fun IconToggle(
    @DrawableRes resId: Int,
    selected: Boolean = false,
    contentDescription: String? = null,
    onClick: () -> Unit,
) {
    IconButton(onClick = onClick) {
        // Only the tint reflects the option, so the caller must flip selected in onClick for the
        // button to change.
        Icon(
            painter = painterResource(resId),
            contentDescription = contentDescription,
            tint = if (selected) MaterialTheme.colors.primary else MaterialTheme.colors.onSurface,
        )
    }
}

/**
 * Asks once for a runtime permission that is not granted yet and reports the answer.
 */
@Composable
fun NotificationPermission(
    permission: String,
    onPermissionResult: (Boolean) -> Unit,
) {
    val context = LocalContext.current
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission(), onPermissionResult)
    // Keyed on the permission, the check runs when first composed and again only for a different
    // permission, not on each recomposition.
    LaunchedEffect(permission) {
        // When the permission is already granted, nothing is launched and onPermissionResult is
        // never called.
        if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
            launcher.launch(permission)
        }
    }
}
