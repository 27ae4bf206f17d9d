package app.auth2

import android.app.Application
import javax.inject.Inject
import javax.inject.Singleton
import okhttp3.OkHttpClient

/**
 * The reader's sign-in with a social network account on this device; the application holds the
 * one instance (`LookUpApplication.readerAuthManager`) for the login and sign-up screens.
 */
@Singleton
class AuthManager @Inject constructor(
    private val application: Application,
    private val httpClient: OkHttpClient,
)
