/*
 * Shows a tapped notification's body in an activity whose whole content is a dialog. createIntent
 * stores the text under one extra key, and onCreate reads it back and draws an alert dialog inside
 * the theme that the view model reports. Both the OK button and dismissing the dialog call
 * finish().
 */
package de.peltetro.lookup

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.material.AlertDialog
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.getValue
import androidx.compose.ui.res.stringResource
import dagger.hilt.android.AndroidEntryPoint
import de.peltetro.lookup.ui.util.collectAsStateWithLifecycle
import de.peltetro.physician.R
import theme.ThemedContent

/**
 * Shows the text of a push notification the reader tapped, in a dialog over whatever is on
 * screen; closing the dialog closes the activity.
 */
@AndroidEntryPoint(AppCompatActivity::class)
class NotificationsDialogActivity : Hilt_NotificationsDialogActivity() {

    private val viewModel: NotificationsDialogViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra becomes an empty string, so the dialog still opens, only without a
        // message.
        val body = intent.getStringExtra(EXTRA_BODY).orEmpty()
        setContent {
            // Collected with the lifecycle, so a theme change while the dialog is up restyles it;
            // SYSTEM is used until the preference is read.
            val themeMode by viewModel.themeMode.collectAsStateWithLifecycle()
            ThemedContent(themeMode = themeMode) {
                AlertDialog(
                    onDismissRequest = { finish() },
                    title = { Text(stringResource(R.string.app_name)) },
                    text = { Text(body) },
                    confirmButton = {
                        TextButton(onClick = { finish() }) { Text(stringResource(R.string.common_ok)) }
                    },
                )
            }
        }
    }

    companion object {
        /**
         * createIntent writes this key and onCreate reads it, so both must use this constant.
         */
        private const val EXTRA_BODY = "body"

        /**
         * Callers build the launch intent here, so the body is always stored under EXTRA_BODY.
         */
        fun createIntent(context: Context, body: String): Intent =
            Intent(context, NotificationsDialogActivity::class.java)
                .putExtra(EXTRA_BODY, body)
    }
}
