package app.lookup.model

import app.model.ClientState
import app.settings.LegalDocumentsConfig
import kotlinx.serialization.Serializable

/**
 * App state kept in DataStore: the rate-us counters, the legal documents configuration, whether
 * the "create annotation while logged out" alert is still shown, whether the library needs a new
 * sync, whether the news were loaded, when the social networks were last updated (epoch
 * milliseconds), the FCM token last sent to the server, the client state and the reader's user id.
 */
@Serializable
data class AppState(
    val rateUsState: RateUsState = RateUsState(),
    val legalDocumentsConfig: LegalDocumentsConfig? = null,
    val showCreateAnnotationAlert: Boolean = true,
    val libraryInvalidated: Boolean = false,
    val newsLoaded: Boolean = false,
    val socialNetworksUpdated: Long = 0L,
    val sentFcmToken: String? = null,
    val clientState: ClientState? = null,
    val userId: Long = 0L
)

/**
 * Counters for the rate-us prompt: app launches, annotations created, and whether the prompt was
 * shown.
 */
@Serializable
data class RateUsState(
    val appLaunches: Int = 0,
    val annotationsCreated: Int = 0,
    val shown: Boolean = false
)
