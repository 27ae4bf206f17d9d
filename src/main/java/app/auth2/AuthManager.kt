package app.auth2

import android.app.Application
import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import api.ApiError
import app.model.SocialNetwork
import javax.inject.Inject
import javax.inject.Singleton
import okhttp3.OkHttpClient
import result.Result

/**
 * The reader's sign-in with a social network account on this device; the application holds the
 * one instance (`LookUpApplication.readerAuthManager`) for the login and sign-up screens. The
 * network's own sign-in ([ProviderSignIn]) answers with the account's login or with its tokens,
 * which the server exchanges for the login; a reader who gives up, or a device without such an
 * account, ends in [ApiError.Cancelled].
 */
@Singleton
class AuthManager @Inject constructor(
    private val application: Application,
    private val httpClient: OkHttpClient,
) {

    /** What a network's sign-in gives the app. */
    sealed class AuthResult {
        /** The account's login and the name it shows. */
        data class Login(val login: String, val displayName: String?) : AuthResult()

        /** The tokens of the signed-in account, for the server to read the login from. */
        data class Tokens(val accessToken: String, val identityToken: String?) : AuthResult()
    }

    /**
     * Runs [network]'s sign-in; an activity it starts goes through [launcher], whose result the
     * screen hands back to [onActivityResult].
     */
    suspend fun signIn(
        network: SocialNetwork,
        context: Context,
        launcher: ActivityResultLauncher<Intent>,
    ): Result<AuthResult> {
        val answer = ProviderSignIn.signIn(network.name, context, launcher)
            ?: return Result.Failure(ApiError.Cancelled)
        return Result.Success(answer)
    }

    /** The result of the activity a sign-in started. */
    fun onActivityResult(result: ActivityResult) {
        ProviderSignIn.onActivityResult(result)
    }
}
