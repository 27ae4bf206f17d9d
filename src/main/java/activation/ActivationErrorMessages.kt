/*
 * Turns the list of reader identifiers bound to an activation code into a localized alert message.
 * The wording depends on how many readers there are and on whether a single reader looks like an
 * email address.
 */
package activation

import android.content.Context
import de.peltetro.physician.R

fun buildBoundToReaderMessage(context: Context, code: String, readers: List<String>): String =
	when {
		readers.isEmpty() -> context.getString(R.string.pak_is_bound_to_other_reader_account, code)
		readers.size == 1 -> {
			val provider = context.localizeProviderName(readers.first())
			if (readers.first().isEmail()) {
				context.getString(R.string.accounts_alert_activate_pack_is_bound_to_email_account, provider)
			} else {
				context.getString(R.string.accounts_alert_activate_pack_is_bound_to_social_account, provider)
			}
		}
		else -> {
			val providers = readers.map { context.localizeProviderName(it) }
			context.getString(R.string.accounts_alert_activate_pack_is_bound_to_multiple_accounts, providers.joinToString())
		}
	}

private fun String.isEmail(): Boolean = contains('@')

private fun Context.localizeProviderName(providerId: String): String = when (providerId) {
	"facebook" -> getString(R.string.provider_facebook)
	"twitter" -> getString(R.string.provider_twitter)
	"google_plus" -> getString(R.string.provider_google_plus)
	"azure_active_directory_2" -> getString(R.string.provider_office_365)
	else -> providerId
}
