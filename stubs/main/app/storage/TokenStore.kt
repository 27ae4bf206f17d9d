// Stand-in for the old client's token store (part of the maker's MyLBW client, which can't be had):
// it reads the API token, the social network user name and the locale from the old client's
// application.properties in the app's external files dir (java.util.Properties, keys apiToken,
// socialNetworkUserName, locale).
package app.storage

import android.app.Application
import com.softproduct.mylbw.api.AccountService
import java.io.File

/**
 * The tokens and the locale the old client stored; init must run before any other call.
 */
object TokenStore {
    private const val API_TOKEN = "apiToken"
    private const val SOCIAL_NETWORK_USER_NAME = "socialNetworkUserName"
    private const val LOCALE = "locale"

    private var file: File? = null

    fun init(application: Application) {
        file = File(application.getExternalFilesDir(null), AccountService.FILE_NAME)
    }

    /** Empty when none was stored. */
    fun getSocialNetworkUserName(): String =
        AccountService.loadProperties(file).getProperty(SOCIAL_NETWORK_USER_NAME).orEmpty()

    fun getApiToken(): String? = AccountService.loadProperties(file).getProperty(API_TOKEN)

    /** A language tag such as "de-CH"; empty when none was stored. */
    fun getLocale(): String = AccountService.loadProperties(file).getProperty(LOCALE).orEmpty()

    /**
     * Removes the stored token and social network user name; the locale stays.
     */
    fun clear() {
        val target = file ?: return
        if (!target.exists()) return
        val properties = AccountService.loadProperties(target)
        properties.remove(API_TOKEN)
        properties.remove(SOCIAL_NETWORK_USER_NAME)
        target.outputStream().use { properties.store(it, null) }
    }
}
