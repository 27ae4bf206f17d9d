/*
 * Shows a sharing screen for one annotation folder, driven by the view model's state flow. If the
 * folder is already shared or a request is loading, it shows a QR code, the description, and share
 * and copy buttons. Otherwise it asks for a sharing name and offers a button that asks the model
 * to generate a link. Each change of the link restarts an effect that has the model rebuild the QR
 * bitmap. Any error opens a dialog; dismissing it clears the error and leaves the screen.
 */
package de.peltetro.lookup.ui.reader.content.tabs.annotations.share_folder

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavHostController
import components.LoadingIndicator
import components.PrimaryButton
import components.ScreenScaffold
import components.TopBar
import components.TopBarIconButton
import de.peltetro.lookup.ui.util.collectAsLifecycleState
import de.peltetro.lookup.ui.util.copyToClipboard
import de.peltetro.lookup.ui.util.ComposeDimens.dpToPx
import de.peltetro.lookup.ui.util.errorMessage
import de.peltetro.lookup.ui.util.shareText
import de.peltetro.lookup.ui.util.ComposeDimens.space
import de.peltetro.lookup.ui.util.textSizeResource
import de.peltetro.physician.R
import dialogs.ErrorDialog
import app.model.AnnotationFolder
import textfield.InputTextField
import textfields.defaultKeyboardOptions

@Composable
fun AnnotationFolderShareScreen(modifier: Modifier = Modifier, model: AnnotationFolderShareViewModel = hiltViewModel(), navController: NavHostController) {
    // The state can be null, and then the scaffold body stays empty while the error check and QR
    // effect below still run.
    val state = model.state.collectAsLifecycleState().value
    val context = LocalContext.current
    // The same dimension sizes the QR frame and, converted to pixels, the bitmap requested below,
    // so the image fits the frame.
    val qrCodeSize = dimensionResource(R.dimen.qr_code_frame_size)
    ScreenScaffold(modifier = modifier, topBar = {
        TopBar(title = stringResource(R.string.share_annotations_group_title), actions = listOf<@Composable () -> Unit> {
            TopBarIconButton(R.drawable.ic_cross, onClick = { navController.navigateUp() })
        })
    }) {
        if (state != null) {
            // A null folder renders nothing inside the scaffold, even when the state is present.
            state.folder?.let { folder ->
                Column(Modifier
                    .padding(this)
                    .padding(horizontal = dimensionResource(R.dimen.space_x3)), horizontalAlignment = Alignment.CenterHorizontally) {
                    Spacer(Modifier.height(space(3)))
                    AnnotationsFolderInfo(folder = folder)
                    Spacer(Modifier.height(space(4)))
                    // The loading check keeps this branch on while a request runs, so the spinner
                    // shows over the QR frame before the folder is marked shared.
                    if (folder.isShared || state.isLoading) {
                        // The share and copy buttons stay disabled while loading or while an error
                        // is pending.
                        val enable = !state.isLoading && state.error == null
                        Box(Modifier.size(qrCodeSize)) {
                            // The bitmap is drawn only once the model supplies it; until then the
                            // box stays empty at its fixed size.
                            state.qrCode?.let { qrCode ->
                                Image(bitmap = qrCode.asImageBitmap(), contentDescription = null, modifier = Modifier.fillMaxSize())
                            }
                            if (state.isLoading) {
                                LoadingIndicator(Modifier.align(Alignment.Center))
                            }
                        }
                        Spacer(Modifier.height(space(4)))
                        folder.description?.let { description ->
                            Text(description, fontSize = textSizeResource(R.dimen.text_label_normal))
                        }
                        Spacer(Modifier.height(space(4)))
                        // Empty-string fallbacks give the message template two string arguments
                        // even when the description or link is null.
                        val name = folder.description ?: ""
                        val link = state.link ?: ""
                        val shareMessage = stringResource(R.string.share_annotations_group_share_message_template, name, link)
                        PrimaryButton(text = stringResource(R.string.common_share), enabled = enable, onClick = { shareText(context, shareMessage) })
                        Spacer(Modifier.height(space(3)))
                        PrimaryButton(text = stringResource(R.string.common_copy), enabled = enable, onClick = {
                            state.link?.let {
                                copyToClipboard(context, it, R.string.common_share_link_copy_copied)
                            }
                        })
                    } else {
                        // This branch gates on the generating flag rather than the loading flag
                        // used in the shared branch.
                        val enable = !state.isGenerating && state.error == null
                        InputTextField(
                            modifier = Modifier.padding(top = dimensionResource(R.dimen.space_x4)),
                            value = state.sharingName,
                            onValueChange = model::onSharingNameInputChanged,
                            label = stringResource(R.string.share_annotations_group_name_hint),
                            keyboardOptions = defaultKeyboardOptions.copy(keyboardType = KeyboardType.Text),
                            enabled = enable,
                            focusDirection = FocusDirection.Down
                        )
                        Spacer(Modifier.height(space(4)))
                        // A blank name disables generation, so input made only of spaces counts as
                        // empty.
                        PrimaryButton(text = stringResource(R.string.share_annotations_group_generate_link_title), enabled = state.sharingName.isNotBlank() && enable, onClick = { model.generateLink(folder) })
                    }
                }
            }
        }
    }
    // The dialog is placed outside the scaffold, so it appears whether or not a folder is loaded;
    // dismissing first clears the error, then pops this screen off the back stack.
    state?.error?.let { error ->
        ErrorDialog(errorMessage(error), onDismiss = {
            model.clearError()
            navController.popBackStack()
        })
    }

    // The effect is keyed on the link, so Compose cancels and restarts it on each change,
    // including the first composition when the link may still be null.
    val link = state?.link
    // Regenerate the QR code whenever the share link changes
    LaunchedEffect(link) {
        // The pixel width is passed as both width and height, which requests a square bitmap.
        val width = dpToPx(qrCodeSize).toInt()
        model.updateQrCode(link, width, width)
    }
}

/**
 * Emits the icon box and texts without a layout of its own, so they stack only because the caller
 * places them in a Column.
 */
@Composable
fun AnnotationsFolderInfo(folder: AnnotationFolder, modifier: Modifier = Modifier, iconRes: Int = R.drawable.folder_common, isStarred: Boolean = false) {
    Box(modifier.fillMaxWidth()) {
        Icon(painter = painterResource(iconRes), contentDescription = null, Modifier.fillMaxWidth(), tint = Color.Gray)
        // The star is overlaid at the end of the full-width icon box and is drawn only when the
        // caller passes true, which this screen never does.
        if (isStarred) Icon(painter = painterResource(R.drawable.ic_star_filled), contentDescription = null, Modifier
            .padding(end = dimensionResource(R.dimen.space_small))
            .align(Alignment.CenterEnd), tint = colorResource(R.color.reader_selection_popup_background))
    }
    // A folder without a name shows the default folder name string, cut with an ellipsis after two
    // lines.
    Text(folder.name ?: stringResource(R.string.annotations_default_folder_name), fontSize = textSizeResource(R.dimen.text_label_very_small), textAlign = TextAlign.Center, overflow = TextOverflow.Ellipsis, maxLines = 2)
    // The description is faded to 30 percent alpha and limited to one line here, while the share
    // branch above shows it again in full below the QR code.
    folder.description?.let {
        Text(it, color = MaterialTheme.colors.onSurface.copy(alpha = 0.3F), fontSize = textSizeResource(R.dimen.text_label_very_small), textAlign = TextAlign.Center, overflow = TextOverflow.Ellipsis, maxLines = 1)
    }
}
