/*
 * Keeps a local table of paks in sync with a remote pak service and exposes that table as flows.
 * Reads come from InstallationsDao flows. Server calls such as login, logout, re-login,
 * reconnection and diagnosis write their outcome back to the table only on success, and pass any
 * Result.Failure through unchanged. Account events drive upkeep: logout and sync start a
 * reconnection, which ends with a diagnosis, and a lost connection wipes the table. A separate
 * in-memory map holds, per version id, the expiry of the concurrent reading slot that markRead
 * obtained.
 */
package app.annotations

import annotation.dao.InstallationsDao
import entity.InstallationEntity
import api.LicenseApi
import api.PakService
import api.VersionService
import app.pak.DiagnosticRequest
import app.pak.LoginRequest
import app.pak.LogoutRequest
import app.pak.PakReadersRequest
import app.pak.ReLoginRequest
import app.request.ConcurrentVersionRequest
import result.Result
import app.dto.DocumentFormat
import app.dto.PakInfo
import api.ApiError
import app.lookup.domain.AccountRepository
import app.lookup.domain.InstallationRepository
import app.model.Installation
import app.model.PakState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.util.Date

/**
 * The enabled flag is sent in login requests and is also combined with the logged-in state in
 * concurrentReadingAllowed, so when it is false clearCache never calls the server.
 */
internal class ActivationCodesRepositoryImpl(
    private val enabled: Boolean,
    private val licenseApi: LicenseApi,
    private val permissionApi: VersionService,
    private val pakApi: PakService,
    private val paksDao: InstallationsDao,
    accountRepository: AccountRepository,
) : InstallationRepository {

    init {
        accountRepository.addCallbacks(object : AccountRepository.AccountCallbacks {
            // Both logout and sync run clearCache and discard its result; clearCache does nothing
            // if syncing is not allowed at that moment.
            override suspend fun onLogout() {
                clearCache()
            }

            override suspend fun onSync() {
                clearCache()
            }

            // Only a lost connection deletes every local row; regaining the connection changes
            // nothing here.
            override suspend fun onConnectionChanged(connected: Boolean) {
                if (!connected) {
                    paksDao.deleteInstallations()
                }
            }
        })
    }

    /**
     * Holds every row, unfiltered; observeArchived exposes it, and the one-shot reads below take
     * its first value as a snapshot.
     */
    private val pakList: Flow<List<PakState>> =
        paksDao.getInstallations().map { it.map(InstallationEntity::toState) }
    /**
     * The same rows limited to those where isAvailable is true, exposed through
     * observeInstallations.
     */
    private val unfinishedPakList: Flow<List<PakState>> =
        pakList.map { it.filter(PakState::isAvailable) }

    /**
     * True only when the constructor flag is set and the account reports a logged-in user; each
     * first() call reads the current value.
     */
    private val concurrentReadingAllowed: Flow<Boolean> =
        accountRepository.observeLoggedIn().map { loggedIn -> enabled && loggedIn }

    /**
     * Maps a version id to its slot expiry; it is written only through
     * setConcurrentReadingExpirationForVersion.
     */
    private val expirationState = MutableStateFlow(emptyMap<Long, Date>())
    private val mutex = Mutex()
    /**
     * Read-only view of the state, so callers cannot write to it.
     */
    private val expirations: Flow<Map<Long, Date>> = expirationState

    override fun observeUpdateTimes(): Flow<Map<Long, Date>> = expirations

    override fun observeInstallation(code: String): Flow<PakState?> =
        paksDao.getInstallationByKey(code).map { it?.toState() }

    /**
     * Only success or failure is passed on; the response value is dropped.
     */
    override suspend fun refreshInstallations(): Result<Unit> {
        val response = licenseApi.updateLicenses()
        return if (response is Result.Failure) response else Result.Success(Unit)
    }

    override suspend fun saveInstallation(pakState: PakState) {
        return paksDao.insertInstallations(InstallationEntity.fromState(pakState))
    }

    override suspend fun clearInstallations(): Result<Unit> {
        // Only blocked paks and invalid paks without a known error need a diagnosis
        val list = pakList.first().filter { it.isBlocked || !it.isValid && it.error == null }
        // With nothing to diagnose, no request is made and the call succeeds.
        if (list.isEmpty()) return Result.Success(Unit)

        val request = DiagnosticRequest(list.map { it.code })
        val response = pakApi.diagnostic(request)

        // A failed diagnosis leaves every row unchanged.
        if (response is Result.Failure)
            return response

        (response as Result.Success).value.items.forEach { item ->
            paksDao.getInstallationByKey(item.code ?: return@forEach).first()
                ?.copy(error = item.message)?.let { entity ->
                    when (item.message) {
                        "pak.is.blocked" -> entity.copy(isReader = false, isBlocked = true)
                        "pak.reconnection.or.relogin" ->
                            if (entity.isValid)
                                // Items with no code or no local row are skipped, and every row
                                // found stores the item's message as its error. For
                                // "pak.is.blocked" the row also gets isReader false and isBlocked
                                // true. For the reconnection or relogin message, a valid row is
                                // set to not activated and blocked, while an invalid one keeps its
                                // flags.
                                entity.copy(isActivated = false, isBlocked = true)
                            else entity

                        else -> entity
                    }
                }?.let { paksDao.insertInstallations(it) }
        }

        // Success is returned even if no item matched a local row.
        return Result.Success(Unit)
    }

    override suspend fun fetchRecords(
        code: String,
        password: String
    ): Result<List<Installation>> {
        // Sends the constructor flag, not the current sync state.
        val response = pakApi.getPakInstallations(LoginRequest(code, password, enabled))
        // Server installations are sorted by code with the highest first and then copied field by
        // field into Installation. For example, codes A, C, B come back as C, B, A.
        return when (response) {
            is Result.Success ->
                Result.Success(
                    response.value.installations.sortedByDescending { it.code }.map {
                        Installation(
                            it.name,
                            it.code,
                            it.expiration.date,
                            it.isActivated,
                            it.isReader,
                            it.isBlocked,
                            it.owner
                        )
                    }
                )

            is Result.Failure -> response
        }
    }

    override fun observeSyncing(): Flow<Boolean> = concurrentReadingAllowed

    override suspend fun markRead(id: Long): Result<Unit> {
        // Only paks whose isReader is false are sent, each with its stored code and password.
        val installations = pakList.first().filter { !it.isReader }
        val request = ConcurrentVersionRequest(id, installations.map {
            PakInfo(it.code, it.password)
        }, listOf(DocumentFormat.PDF), observeSyncing().first())
        // Asks for PDF only; the sync flag is read once, at call time.
        return when (val response = permissionApi.getVersionConcurrentReadingSlot(request)) {
            is Result.Success -> {
                // A new slot for the same id replaces the earlier expiry.
                setConcurrentReadingExpirationForVersion(id, Date(response.value.expiresAt))
                Result.Success(Unit)
            }

            is Result.Failure -> response
        }

    }

    override suspend fun clearCache(): Result<Unit> {
        // When syncing is off, because the flag is unset or nobody is logged in, this returns
        // success with no server call and no local change.
        val canReconnect = observeSyncing().first()
        if (!canReconnect) {
            return Result.Success(Unit)
        }
        val response = pakApi.reconnection()
        return when (response) {
            is Result.Success -> {
                // This snapshot is taken before any write below, so the comparison is against the
                // reader paks as they stood before this reconnection.
                val installations = pakList.first().filter(PakState::isReader)
                val items = response.value.items
                // Reader paks the server no longer reports
                val errorItems = installations.filter { pak ->
                    items.none { responseItem ->
                        responseItem.code.equals(
                            pak.code,
                            ignoreCase = true
                        )
                    }
                }.map(InstallationEntity.Companion::fromState)
                // Each reported pak is written as activated, with the server's blocked and
                // validity flags. An existing row keeps its password, reader flag and error. A
                // missing row is created as a reader pak with no password.
                items.forEach { pak ->
                    val installationEntity =
                        paksDao.getInstallationByKey(pak.code).first().let {
                            it?.copy(isActivated = true, isBlocked = pak.isBlocked, isValid = pak.isValid)
                                ?: InstallationEntity(
                                    pak.code,
                                    null,
                                    isActivated = true,
                                    isReader = true,
                                    isBlocked = pak.isBlocked,
                                    isValid = pak.isValid,
                                    error = null
                                )
                        }
                    paksDao.insertInstallations(installationEntity)
                }

                // Reader paks the server did not report lose reader status and are marked invalid.
                // Those without an error then become candidates for the diagnosis that follows.
                errorItems.forEach {
                    paksDao.insertInstallations(
                        it.copy(
                            isReader = false,
                            isValid = false
                        )
                    )
                }
                // The diagnosis result becomes the result of clearCache, so a diagnosis failure is
                // reported even though the rows above were already written.
                clearInstallations()
            }

            is Result.Failure -> response
        }
    }

    override fun observeInstallations(): Flow<List<PakState>> = unfinishedPakList

    override fun observeArchived(): Flow<List<PakState>> = pakList

    /**
     * Only asks the server to remove installation id for this code and password; the local table
     * is not touched.
     */
    override suspend fun renameInstallation(
        code: String,
        password: String,
        id: Long
    ): Result<Unit> {
        val response = pakApi.removePakInstallation(id, LoginRequest(code, password, enabled))
        return if (response is Result.Failure) response else Result.Success(Unit)
    }

    /**
     * Uses the single-row insert, unlike saveInstallation.
     */
    override suspend fun updateInstallation(pakState: PakState) {
        return paksDao.insertInstallation(InstallationEntity.fromState(pakState))
    }

    /**
     * The row to delete is built from the given state; which stored row it matches is decided by
     * the DAO.
     */
    override suspend fun removeInstallation(pakState: PakState) {
        paksDao.deleteInstallation(InstallationEntity.fromState(pakState))
    }

    /**
     * Returns the server's list of logins as is.
     */
    override suspend fun fetchIds(code: String): Result<List<String>> {
        return when (val response = pakApi.getPakReaderLogins(PakReadersRequest(code))) {
            is Result.Failure -> response
            is Result.Success -> Result.Success(response.value.logins)
        }
    }

    override suspend fun archiveInstallation(pakState: PakState): Result<Unit> {
        // Only valid or blocked paks are logged out on the server, and their local row is removed
        // only after a successful logout. Other paks are removed locally at once.
        if (pakState.isValid || pakState.isBlocked) {
            val logout = LogoutRequest(pakState.code)
            val response = pakApi.logoutPak(logout)
            if (response is Result.Success) {
                removeInstallation(pakState)
            }
            // A failed logout keeps the local row, so the pak stays listed.
            return if (response is Result.Failure) response else Result.Success(Unit)
        } else {
            removeInstallation(pakState)
            return Result.Success(Unit)
        }
    }

    override suspend fun checkInstallation(
        code: String,
        password: String
    ): Result<Boolean> {
        // A row that is activated, a reader's pak and not blocked ends the call with
        // AlreadyActivated before any network request. A blocked row for the same code still goes
        // on to login.
        val existing = paksDao.getInstallationByKey(code).first()

        if (existing != null && !existing.isBlocked && existing.isActivated && existing.isReader) {
            return Result.Failure(ApiError.AlreadyActivated)
        }

        // The current sync state is both sent to the server and stored as the reader flag below.
        val canReconnect = observeSyncing().first()

        val response = pakApi.loginPak(LoginRequest(code, password, canReconnect))

        // The password is stored only after a successful login. The returned flag is the server's
        // validity answer, not the login outcome. The server binds the pak to the reader logged
        // in here, if any; only then is it a reader's pak.
        if (response is Result.Success) {
            paksDao.insertInstallations(
                InstallationEntity(
                    code, password, isActivated = true,
                    isReader = canReconnect,
                    isBlocked = false,
                    response.value.isValid,
                    error = null
                )
            )
        }

        // Success(false) means the login worked but the server reports the pak as invalid.
        return when (response) {
            is Result.Failure -> response
            is Result.Success -> Result.Success(response.value.isValid)
        }
    }

    /**
     * On a successful re-login, the row is rewritten as an activated, unblocked reader pak with no
     * error, keeping the rest of the given state, including its validity.
     */
    override suspend fun deleteRecord(pakState: PakState): Result<Unit> {
        val request = ReLoginRequest(pakState.code)
        val response = pakApi.reLoginPak(request)
        if (response is Result.Success) {
            paksDao.insertInstallations(
                InstallationEntity.fromState(pakState).copy(
                    isActivated = true,
                    isReader = true,
                    isBlocked = false,
                    error = null
                )
            )
        }
        return if (response is Result.Failure) response else Result.Success(Unit)
    }

    /**
     * The lock makes the read-copy-write step atomic across coroutines, so two concurrent markRead
     * calls cannot drop each other's entry. A new map is assigned so the StateFlow sees a changed
     * value; setting the same date again for an id gives an equal map and emits nothing.
     */
    private suspend fun setConcurrentReadingExpirationForVersion(id: Long, date: Date) {
        mutex.withLock {
            expirationState.value = expirationState.value.toMutableMap()
                .apply { this[id] = date }
        }
    }
}
