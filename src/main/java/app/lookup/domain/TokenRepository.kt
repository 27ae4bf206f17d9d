package app.lookup.domain

import result.Result

interface TokenRepository {
    suspend fun getToken(): Result<String>
    /**
     * Returns the cached String, or null, without suspending, unlike fetchToken's Result.
     */
    fun getTokenFor(documentId: Long): String?
    suspend fun saveToken(token: String): Result<Unit>
    suspend fun fetchToken(documentId: Long): Result<String>
    fun clearToken()
}
