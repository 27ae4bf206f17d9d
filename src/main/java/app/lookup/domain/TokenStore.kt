package app.lookup.domain

/**
 * Token storage abstraction.
 */
public interface TokenStore {
    /**
     * Returns the stored access token, if available.
     */
    public suspend fun getAccessToken(): String?

    /**
     * Saves [token] to storage.
     */
    public suspend fun saveToken(token: String)

    /**
     * Returns the stored refresh token, if available.
     */
    public suspend fun getRefreshToken(): String?
}
