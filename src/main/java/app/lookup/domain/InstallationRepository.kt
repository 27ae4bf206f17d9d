package app.lookup.domain

import app.model.PakState
import app.model.Installation
import java.util.Date
import kotlinx.coroutines.flow.Flow
import result.Result

/**
 * Repository for managing installation records.
 */
public interface InstallationRepository {
    /**
     * Observes update times keyed by id.
     */
    public fun observeUpdateTimes(): Flow<Map<Long, Date?>>

    /**
     * Observes a single installation by id.
     */
    public fun observeInstallation(id: String): Flow<PakState?>

    /**
     * Refreshes the installations.
     */
    public suspend fun refreshInstallations(): Result<Unit>

    /**
     * Saves an installation.
     */
    public suspend fun saveInstallation(installation: PakState)

    /**
     * Clears all installations.
     */
    public suspend fun clearInstallations(): Result<Unit>

    /**
     * Fetches records for the given credentials.
     */
    public suspend fun fetchRecords(email: String, password: String): Result<List<Installation>>

    /**
     * Observes whether installations are being synced.
     */
    public fun observeSyncing(): Flow<Boolean>

    /**
     * Marks the installation as read.
     */
    public suspend fun markRead(installationId: Long): Result<Unit>

    /**
     * Clears the installation cache.
     */
    public suspend fun clearCache(): Result<Unit>

    /**
     * Observes all installations.
     */
    public fun observeInstallations(): Flow<List<PakState>>

    /**
     * Observes archived installations.
     */
    public fun observeArchived(): Flow<List<PakState>>

    /**
     * Renames an installation.
     */
    public suspend fun renameInstallation(nodeId: String, filter: String, timestamp: Long): Result<Unit>

    /**
     * Updates an installation.
     */
    public suspend fun updateInstallation(installation: PakState)

    /**
     * Removes an installation from this device only.
     */
    public suspend fun removeInstallation(installation: PakState)

    /**
     * Fetches ids for the given state.
     */
    public suspend fun fetchIds(state: String): Result<List<String>>

    /**
     * Archives an installation.
     */
    public suspend fun archiveInstallation(installation: PakState): Result<Unit>

    /**
     * Checks an installation by owner name and name.
     */
    public suspend fun checkInstallation(ownerName: String, name: String): Result<Boolean>

    /**
     * Deletes an installation.
     */
    public suspend fun deleteRecord(installation: PakState): Result<Unit>
}
