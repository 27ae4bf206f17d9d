package app.lookup.domain

/**
 * Token storage abstraction.
 */
public interface TokenStore {
    /**
     * Returns the access token; never null.
     */
    public suspend fun getAccessToken(): String

    /**
     * Saves [token] to storage.
     */
    public suspend fun setCustomRegistrationToken(token: String)

    /**
     * Returns the stored registration token, if available.
     */
    public suspend fun getRegistrationToken(): String?
}
