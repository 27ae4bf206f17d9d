package app.lookup.domain

import app.model.CreatedProfile
import app.model.SocialNetworkProfile
import app.util.Result
import kotlinx.coroutines.flow.Flow

interface ProfileRepository {
    /**
     * All three names are non-null, but the types do not reject empty strings.
     */
    suspend fun createProfile(firstName: String, lastName: String, username: String): Result<CreatedProfile>
    suspend fun refreshProfile(): Result<Unit>
    fun observeProfiles(): Flow<List<SocialNetworkProfile>>
    fun observeProfileCount(): Flow<Long>
}
