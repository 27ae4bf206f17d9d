/*
 * Checks the text built for a code that is bound elsewhere, using Robolectric's app resources. The
 * wording depends on how many readers hold the code and on their kind.
 */
package activation

import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import de.peltetro.physician.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The "code bound to another reader" message, read from the app's resources.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ActivationErrorMessagesTest {

    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun namesTheCodeOrTheReadersByTheirKind() {
        // With no reader known, only the code is named.
        assertEquals(
            "The activation code ABC-1 is already bound to another account.",
            buildBoundToReaderMessage(context, "ABC-1", emptyList())
        )
        assertEquals(
            context.getString(R.string.accounts_alert_activate_pack_is_bound_to_email_account, "ann@example.org"),
            buildBoundToReaderMessage(context, "ABC-1", listOf("ann@example.org"))
        )
        // A provider id such as facebook is shown by its display name.
        assertEquals(
            context.getString(R.string.accounts_alert_activate_pack_is_bound_to_social_account, "Facebook"),
            buildBoundToReaderMessage(context, "ABC-1", listOf("facebook"))
        )
        // Several readers share one string, with their names joined by a comma;
        // azure_active_directory_2 shows as Office 365, and edubase stays as it is.
        assertEquals(
            context.getString(R.string.accounts_alert_activate_pack_is_bound_to_multiple_accounts, "Office 365, edubase"),
            buildBoundToReaderMessage(context, "ABC-1", listOf("azure_active_directory_2", "edubase"))
        )
    }
}
