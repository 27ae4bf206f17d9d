package app.lookup.domain

import app.lookup.model.AppState
import app.model.ClientState
import app.settings.LegalDocumentsConfig
import kotlinx.coroutines.flow.Flow

/**
 * Persists client settings.
 */
public interface SettingsRepository {
    /**
     * Observes the app settings.
     */
    public fun observeSettings(): Flow<AppState>

    /**
     * Stores the legal documents configuration.
     */
    public suspend fun setLegalDocumentsConfig(config: LegalDocumentsConfig)

    /**
     * Resets settings to defaults.
     */
    public suspend fun resetSettings()

    /**
     * Adds a settings listener.
     */
    public fun addListener(callbacks: SettingsListener)

    /**
     * Sets whether notifications are enabled.
     */
    public suspend fun setNotificationsEnabled(enabled: Boolean)

    /**
     * Stores whether the news have been loaded.
     */
    public suspend fun setNewsLoaded(loaded: Boolean)

    /**
     * Clears the stored data.
     */
    public suspend fun clearData()

    /**
     * Observes notification preference changes.
     */
    public fun observeNotificationsEnabled(): Flow<Boolean?>

    /**
     * Sets the theme.
     */
    public suspend fun setTheme(theme: String)

    /**
     * Sets the language value.
     */
    public suspend fun setLanguage(locale: AnalyticsEvent)

    /**
     * Stores the client state.
     */
    public suspend fun setClientState(clientState: ClientState)

    /**
     * Register implementations through addListener. onChanged carries no data, so a listener must
     * read the current values itself, for example through observeSettings.
     */
    public interface SettingsListener {
        /**
         * Called when settings change.
         */
        public suspend fun onChanged()
    }
}
