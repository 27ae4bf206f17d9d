/*
 * Shows a share screen for a single page, with its title, a QR code for the page's share link, its
 * page number, and buttons to share or copy the link. The view model's state drives everything,
 * and it can be null, in which case only the top bar is drawn. When the link changes, an effect
 * asks the view model to generate a QR code at the frame's pixel size. The resulting bitmap then
 * comes back through the same state. An error in the state shows a dialog, and confirming it
 * clears the error and leaves the screen.
 */
package de.peltetro.lookup.ui.reader.page_share

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource

import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController

import de.peltetro.lookup.ui.util.ComposeDimens
import de.peltetro.lookup.ui.util.collectAsLifecycleState
import de.peltetro.lookup.ui.util.copyToClipboard
import de.peltetro.lookup.ui.util.errorMessage
import de.peltetro.lookup.ui.util.shareText
import de.peltetro.physician.R

import dialogs.ErrorDialog

import widgets.ActionButton
import components.LoadingIndicator
import components.ScreenScaffold
import components.TopBar
import components.TopBarIconButton

@Composable
fun PageShareScreen(
    modifier: Modifier = Modifier,
    model: PageShareViewModel = hiltViewModel(),
    navController: NavController
) {
    // The state is nullable, and null means no data has arrived yet, so both the content and the
    // error dialog are skipped.
    val state by model.state.collectAsLifecycleState()
    val context = LocalContext.current
    // One size value sets both the on-screen frame and the bitmap dimensions requested below, so
    // the generated QR code matches its frame.
    val qrCodeFrameSize = dimensionResource(R.dimen.qr_code_frame_size)

    ScreenScaffold(
        modifier = modifier,
        topBar = {
            TopBar(
                title = stringResource(R.string.share_page_title),
                actions = listOf({
                    TopBarIconButton(
                        R.drawable.ic_cross,
                        onClick = {
                            navController.popBackStack()
                        }
                    )
                })
            )
        }
    ) {
        // Before any state exists, the content lambda returns early, leaving only the top bar with
        // its close button.
        val dataState = state ?: return@ScreenScaffold

        Column(
            modifier = Modifier
                .padding(this)
                .padding(
                    horizontal = dimensionResource(R.dimen.space_x3)
                ),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center
        ) {
            Spacer(
                modifier = Modifier.height(ComposeDimens.spacing(5))
            )

            Text(
                text = dataState.page?.title.orEmpty(),
                fontSize = ComposeDimens.textSize(R.dimen.text_label_xlarge)
            )

            Spacer(
                modifier = Modifier.height(ComposeDimens.spacing(8))
            )

            Box(
                modifier = Modifier.size(qrCodeFrameSize)
            ) {
                // The image and the spinner can appear together: a previous QR code stays visible
                // while a new one is loading under the centered indicator.
                dataState.qrCode?.let { bitmap ->
                    Image(
                        bitmap = bitmap.asImageBitmap(),
                        contentDescription = null,
                        modifier = Modifier.fillMaxWidth()
                    )
                }
                if (dataState.isLoading) {
                    LoadingIndicator(modifier = Modifier.align(Alignment.Center))
                }
            }

            Spacer(
                modifier = Modifier.height(ComposeDimens.spacing(4))
            )
            // The page number is converted with toInt for the format argument, and a missing page
            // or number yields empty text.
            Text(
                text = dataState.page?.number?.let { stringResource(R.string.common_page, it.toInt()) }
                    ?: "",
                fontSize = ComposeDimens.textSize(R.dimen.text_label_normal)
            )

            Spacer(
                modifier = Modifier.height(ComposeDimens.spacing(4))
            )

            // Sharing and copying need a finished, non-blank link
            val actionsEnabled = !dataState.isLoading && !dataState.link.isNullOrBlank()

            ActionButton(
                text = stringResource(R.string.common_share),
                enabled = actionsEnabled,
                onClick = {
                    shareText(context, dataState.link.orEmpty())
                }
            )

            Spacer(
                modifier = Modifier.height(ComposeDimens.spacing(3))
            )

            ActionButton(
                text = stringResource(R.string.common_copy),
                enabled = actionsEnabled,
                onClick = {
                    dataState.link?.let {
                        copyToClipboard(
                            context,
                            it,
                            R.string.common_share_link_copy_copied
                        )
                    }
                }
            )
        }
    }

    // Confirming clears the error in the view model first and then pops this screen.
    state?.error?.let { error ->
        ErrorDialog(
            messageError = errorMessage(error),
            onPositiveClick = {
                model.dismissError()
                navController.popBackStack()
            }
        )
    }

    val link = state?.link
    // Regenerate the QR code whenever the share link changes
    LaunchedEffect(link) {
        // The frame size is converted to pixels and truncated, so 400.7 becomes 400, and the same
        // value is used for width and height to give a square code.
        val qrCodeSize = ComposeDimens.dpToPx(qrCodeFrameSize).toInt()
        model.generateQrCode(link, qrCodeSize, qrCodeSize)
    }
}
