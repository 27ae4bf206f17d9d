/*
 * Renders a form for naming a new category and submitting it through the view model, then reacts
 * to the event the view model reports. Each edit of the title field goes to the model through
 * TitleChangeHandler. The keyboard's done action and the create button both call createCategory,
 * and the button is enabled only while canCreate holds and no load is running. After that,
 * uiState.event decides the outcome: Success navigates up, and Failure shows an error dialog until
 * it is dismissed.
 */
package de.peltetro.lookup.ui.main.menu.categories.create

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.hilt.navigation.compose.hiltViewModel

import widgets.ActionButton
import components.ScreenScaffold
import components.ScreenTopBar

import de.peltetro.lookup.ui.util.errorMessage
import de.peltetro.lookup.ui.util.spacing
import de.peltetro.lookup.ui.util.textSizeResource
import de.peltetro.physician.R

import dialogs.ErrorDialog

import textfield.InputTextField

import androidx.navigation.NavController

@Composable
fun CreateCategoryScreen(
    modifier: Modifier = Modifier,
    navController: NavController,
    model: CreateCategoryViewModel = hiltViewModel()
) {
    // Read here, during composition, so the button action can clear focus later from outside a
    // composable.
    val focusManager = LocalFocusManager.current

    ScreenScaffold(
        modifier = modifier,
        topBar = {
            ScreenTopBar(
                title = stringResource(R.string.user_categories_title),
                onBackClick = NavigateBackAction(navController)
            )
        }
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Spacer(Modifier.height(spacing(4)))

            // Line height is scaled from this same size, so a 15sp label gets lines of about 20sp.
            val fontSize = textSizeResource(R.dimen.text_label_normal)
            Text(
                modifier = Modifier.padding(horizontal = spacing(11)),
                text = stringResource(R.string.user_categories_new_description),
                fontSize = fontSize,
                textAlign = TextAlign.Justify,
                lineHeight = fontSize * 1.3333334f
            )

            Spacer(Modifier.height(spacing(3)))

            InputTextField(
                modifier = Modifier.padding(horizontal = dimensionResource(R.dimen.space_x4)),
                value = model.uiState.title,
                onValueChange = TitleChangeHandler(model),
                label = stringResource(R.string.user_categories_hint),
                onDone = SubmitIfValidAction(model)
            )

            // The weight takes the leftover column height, which pushes the button toward the
            // bottom edge.
            Spacer(Modifier.weight(1f))

            ActionButton(
                title = stringResource(R.string.common_create),
                enabled = model.canCreate && !model.uiState.isLoading,
                onClick = HideKeyboardAndSubmitAction(focusManager, model)
            )

            Spacer(Modifier.height(spacing(8)))
        }
    }

    val event = model.uiState.event

    // Leave the screen once the category has been created.
    LaunchedEffect(event) {
        if (event == CreateCategoryEvent.Success) {
            navController.navigateUp()
        }
    }

    // The dialog stays composed as long as the event is a Failure, and its dismiss callback asks
    // the model to clear the error through dismissError.
    if (event is CreateCategoryEvent.Failure) {
        ErrorDialog(
            message = errorMessage(event.error),
            onDismissAction = { model.dismissError() }
        )
    }
}
