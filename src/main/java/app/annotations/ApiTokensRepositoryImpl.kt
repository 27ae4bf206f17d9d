/*
 * Implements the domain token store: the registration token is read from and written to the
 * ApiTokens DataStore, while the access token comes from TokenStore.accessToken.
 */
package app.annotations

import android.content.Context
import androidx.datastore.core.DataStore
import app.lookup.store.TokenStore
import app.model.ApiTokens
import app.util.DeviceIdentifier
import kotlinx.coroutines.flow.first

class ApiTokensRepositoryImpl(
    private val context: Context,
    private val apiTokensStore: DataStore<ApiTokens>,
) : app.lookup.domain.TokenStore {
    override suspend fun setCustomRegistrationToken(token: String) {
        apiTokensStore.updateData { it.withToken(token) }
    }

    override suspend fun getAccessToken(): String {
        // With no access token set, the device identifier is returned, so callers always get a
        // string.
        return TokenStore.accessToken ?: DeviceIdentifier.getDeviceId(context)
    }

    override suspend fun getRegistrationToken(): String = apiTokensStore.data.first().registrationToken
}
