package app.lookup.store

/**
 * The access token held for the running process. While it is null the device identifier serves as
 * the access token (ApiTokensRepositoryImpl).
 */
object TokenStore {
    @Volatile
    var accessToken: String? = null
}
