/*
 * Declares profile creation returning the new profile in a Result, a refresh call, and streams of
 * profiles and their count.
 */
package app.lookup.domain

import app.model.SocialNetwork
import app.model.SocialNetworkProfile
import result.Result
import kotlinx.coroutines.flow.Flow

interface ProfileRepository {
    suspend fun createProfile(firstName: String, lastName: String, username: String): Result<SocialNetworkProfile>
    suspend fun refreshProfile(): Result<Unit>
    fun observeProfiles(): Flow<List<SocialNetwork>>
    fun observeProfileCount(): Flow<Long>
}
