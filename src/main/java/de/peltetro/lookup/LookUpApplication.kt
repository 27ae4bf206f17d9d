package de.peltetro.lookup

import android.app.Application
import android.content.Context
import app.auth2.AuthManager
import com.google.firebase.FirebaseApp
import com.google.firebase.crashlytics.FirebaseCrashlytics
import dagger.hilt.android.HiltAndroidApp
import de.peltetro.lookup.service.NotificationHelper
import app.lookup.domain.DocumentsRepository
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.runBlocking
import app.settings.GaState
import app.usecase.ObservePreferencesUseCase

@HiltAndroidApp(Application::class)
class LookUpApplication : Hilt_LookUpApplication() {

    @Inject
    lateinit var applicationScope: CoroutineScope

    @Inject
    lateinit var getUserPreferencesUseCase: ObservePreferencesUseCase

    @Inject
    lateinit var repository: DocumentsRepository

    lateinit var userPrefs: StateFlow<GaState>


    @Inject
    lateinit var readerAuthManager: AuthManager

    override fun onCreate() {
        super.onCreate()
        // Firebase's init provider has already done this where the platform runs providers first;
        // elsewhere (Robolectric) it starts here, from the project values in the resources.
        FirebaseApp.initializeApp(this)
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)
        LookUpApplication.applicationContext = this

        // Read the stored preferences once so the shared state starts with them
        val initialUserPrefsValue: GaState = runBlocking {
            // This blocks the main thread until the first emission, so onCreate does not return
            // until the preferences flow emits.
            getUserPreferencesUseCase.observe().first()
        }

        // Collection starts eagerly and is seeded with the stored value, so userPrefs.value holds
        // the saved preferences from the start rather than waiting for an emission.
        userPrefs = getUserPreferencesUseCase.observe().stateIn(
            scope = applicationScope,
            started = SharingStarted.Eagerly,
            initialUserPrefsValue
        )

        NotificationHelper.initialize(this)
    }

    companion object {
        /**
         * Assigned only in onCreate, so reading it before then throws because it is lateinit.
         */
        lateinit var applicationContext: Context
            private set

        /** The running application, for code that has no context of its own. */
        fun instance(): LookUpApplication = applicationContext as LookUpApplication
    }

}
