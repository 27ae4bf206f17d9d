// Stand-in for the social networks' own sign-in on the device (Google Sign-In, Facebook Login, the
// OpenID providers' pages), which need those apps, accounts and the maker's app keys. It answers as
// a device without such accounts does (the reader gives up: null), or with what a test set for a
// provider.
package app.auth2

import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import app.model.SocialProvider

/**
 * The device's sign-in of each social network, as [AuthManager] calls it.
 */
object ProviderSignIn {

    /** What a provider's sign-in answers; a provider not listed has no account on the device. */
    val answers: MutableMap<SocialProvider, AuthManager.AuthResult> = mutableMapOf()

    /** The answer of [provider]'s sign-in, null when the reader gives up. */
    fun signIn(
        provider: SocialProvider,
        context: Context,
        launcher: ActivityResultLauncher<Intent>,
    ): AuthManager.AuthResult? = answers[provider]

    /** No sign-in here starts an activity, so no result is awaited. */
    fun onActivityResult(result: ActivityResult) = Unit
}
