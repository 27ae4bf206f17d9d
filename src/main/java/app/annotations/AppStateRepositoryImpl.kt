/*
 * Keeps app-wide state in a DataStore of AppState and exposes it as a flow. Each setter rewrites
 * only its own fields through updateData and copy. Rate-us counters rise through setLanguage,
 * which the item repository's progress listener also calls each time an annotation completes, and
 * observeNotificationsEnabled turns those counters into a show-or-not flag. Account callbacks
 * registered at construction mark the library invalidated and then notify the listeners added
 * through addListener.
 */
package app.annotations

import android.util.Log
import androidx.datastore.core.DataStore
import app.lookup.domain.AccountRepository
import app.lookup.domain.AnalyticsEvent
import app.lookup.domain.ItemRepository
import app.lookup.domain.SettingsRepository
import app.lookup.model.AppState
import app.model.ClientState
import app.settings.LegalDocumentsConfig
import app.lookup.model.RateUsState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

class AppStateRepositoryImpl(
    private val appStateStore: DataStore<AppState>,
    private val accountRepository: AccountRepository,
    annotationsRepository: ItemRepository,
    private val rateUsEnabled: Boolean
) : SettingsRepository {

    // Emits whether the rate-us prompt should be shown
    private val rateUsState = observeSettings().map {
        // Each AppState emission is logged, then yields true only if the prompt is unshown,
        // launches are at least 20 and annotations at least 3. For example, 25 launches with 2
        // annotations gives false until one more annotation is counted.
        Log.d("ShowRateUsFlow", it.rateUsState.toString())
        it.rateUsState.shown.not() &&
                (it.rateUsState.appLaunches >= 20) &&
                (it.rateUsState.annotationsCreated >= 3)
    }

    /**
     * This class only ever adds to this list. It notifies the list after login, logout and account
     * deletion, and when setNotificationsEnabled receives true.
     */
    private val handlers = arrayListOf<SettingsRepository.SettingsListener>()

    init {
        // Registering here makes both callbacks live as soon as the instance exists, so every
        // completed annotation counts toward the rate-us threshold.
        accountRepository.addCallbacks(AccountListener())
        annotationsRepository.addProgressListener(object : ItemRepository.ProgressListener {
            override suspend fun onComplete() {
                setLanguage(AnalyticsEvent.ANNOTATION_CREATED)
            }
        })
    }

    override suspend fun setLegalDocumentsConfig(config: LegalDocumentsConfig) {
        appStateStore.updateData {
            it.copy(
                legalDocumentsConfig = config
            )
        }
    }

    override suspend fun resetSettings() {
        // Only the create-annotation alert flag is cleared, and all other stored fields are kept.
        appStateStore.updateData {
            it.copy(
                showCreateAnnotationAlert = false
            )
        }
    }

    override fun addListener(handler: SettingsRepository.SettingsListener) {
        handlers.add(handler)
    }

    override suspend fun setNotificationsEnabled(invalidated: Boolean) {
        appStateStore.updateData {
            it.copy(
                libraryInvalidated = invalidated
            )
        }
        // Listeners hear about the change only after the write completes, and only for true;
        // writing false notifies no one.
        if (invalidated) handlers.forEach { it.onChanged() }
    }

    override suspend fun setNewsLoaded(loaded: Boolean) {
        appStateStore.updateData {
            it.copy(
                newsLoaded = loaded,
            )
        }
    }

    override fun observeNotificationsEnabled(): Flow<Boolean> {
        return rateUsState
    }

    override suspend fun clearData() {
        // Only socialNetworksUpdated changes, stamped with the current time in milliseconds.
        appStateStore.updateData {
            it.copy(
                socialNetworksUpdated = System.currentTimeMillis(),
            )
        }
    }

    override fun observeSettings(): Flow<AppState> {
        return appStateStore.data
    }

    override suspend fun setTheme(token: String) {
        // The given token is stored as sentFcmToken.
        appStateStore.updateData {
            it.copy(
                sentFcmToken = token
            )
        }
    }

    override suspend fun setLanguage(event: AnalyticsEvent) {
        // The method writes nothing when the feature is off, the account's first verified value is
        // false, or the prompt was already shown. Once RATE_US_SHOWN is recorded, the counters
        // stop changing.
        if (!rateUsEnabled) return
        if (!accountRepository.observeIsVerified().first()) return
        if (observeSettings().first().rateUsState.shown) return

        appStateStore.updateData { state ->
            val rateUsState = state.rateUsState
            state.copy(
                rateUsState = when (event) {
                    // For example, 19 launches become 20, which meets the launch threshold in
                    // rateUsState.
                    AnalyticsEvent.APP_LAUNCHED -> rateUsState.copy(
                        appLaunches = rateUsState.appLaunches + 1
                    )

                    AnalyticsEvent.ANNOTATION_CREATED -> rateUsState.copy(
                        annotationsCreated = rateUsState.annotationsCreated + 1,
                    )

                    AnalyticsEvent.RATE_US_SHOWN -> rateUsState.copy(
                        shown = true
                    )
                }
            )
        }
    }

    override suspend fun setClientState(clientState: ClientState) {
        appStateStore.updateData {
            it.copy(
                clientState = clientState
            )
        }
    }

    private inner class AccountListener : AccountRepository.AccountCallbacks {
        override suspend fun onLogin() {
            appStateStore.updateData {
                it.copy(
                    libraryInvalidated = true,
                )
            }
            handlers.forEach { it.onChanged() }
        }

        override suspend fun onLogout() {
            appStateStore.updateData {
                // Logout zeroes both counters and clears clientState but carries shown over, so a
                // user who already saw the prompt is not asked again.
                it.copy(
                    libraryInvalidated = true,
                    clientState = null,
                    rateUsState = RateUsState(
                        appLaunches = 0,
                        annotationsCreated = 0,
                        shown = it.rateUsState.shown
                    )
                )
            }

            handlers.forEach { it.onChanged() }
        }

        override suspend fun onDeleteAccount() {
            // Unlike logout, deleting the account leaves the counters and clientState untouched.
            appStateStore.updateData {
                it.copy(
                    libraryInvalidated = true,
                )
            }

            handlers.forEach { it.onChanged() }
        }
    }
}
