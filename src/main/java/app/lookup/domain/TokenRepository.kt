package app.lookup.domain

import app.util.Result

interface TokenRepository {
    suspend fun getToken(): Result<String>
    /**
     * Returns a plain String without suspending, unlike fetchToken's Result.
     */
    fun getTokenFor(documentId: Long): String
    suspend fun saveToken(token: String): Result<Unit>
    suspend fun fetchToken(documentId: Long): Result<String>
    fun clearToken()
}
