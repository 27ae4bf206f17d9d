package app.lookup.domain

import entity.AppState
import entity.ClientState
import entity.LegalDocumentsConfig
import kotlinx.coroutines.flow.Flow

/**
 * Persists client settings.
 */
public interface SettingsRepository {
    /**
     * Observes the app settings.
     */
    public fun observeSettings(): Flow<AppState?>

    /**
     * Updates the settings.
     */
    public suspend fun updateSettings(stored: LegalDocumentsConfig)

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
     * Updates whether automatic sync is enabled.
     */
    public suspend fun setAutoSync(enabled: Boolean)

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
     * Updates the unit state.
     */
    public suspend fun setUnit(newState: ClientState)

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
