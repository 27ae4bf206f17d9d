/*
 * Hosts the Compose UI and keeps night mode and app locale in line with the preferences. In
 * onCreate, a launch URI goes to the view model only on first creation; the content is then set,
 * theme collection starts, onInitialStart runs once and the locale fallback is applied. Later URIs
 * arrive through onNewIntent, and each resume checks Play Services.
 */
package de.peltetro.lookup

import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.runtime.getValue
import androidx.core.os.LocaleListCompat
import androidx.core.view.WindowCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.google.android.gms.common.GoogleApiAvailability
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.AndroidEntryPoint
import dagger.hilt.android.components.ActivityComponent
import de.peltetro.lookup.ui.util.AppLocaleHelper
import de.peltetro.lookup.ui.util.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import app.settings.AppLanguage
import app.settings.ThemeMode
import theme.ThemedContent

@AndroidEntryPoint(AppCompatActivity::class)
class MainActivity : Hilt_MainActivity() {

    /**
     * Scoped to the activity, so the same view model outlives configuration changes such as
     * rotation.
     */
    private val viewModel: MainViewModel by viewModels()


    /**
     * Applies the theme mode from the preferences while the activity is started.
     */
    private fun setupPreferencesRelatedUi() {
        lifecycleScope.launch {
            // Collection stops below STARTED and restarts on each start, so the current theme mode
            // is applied again when the activity returns to the foreground.
            lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.themeMode.collect { theme ->
                    applyThemeMode(theme)
                }
            }
        }
    }


    /**
     * Check if this device has a compatible Google Play Services APK.
     */
    private fun checkPlayServices() {
        val googleAPI = GoogleApiAvailability.getInstance()
        val result = googleAPI.isGooglePlayServicesAvailable(this)
        // Any status other than 0 asks Play Services to resolve the problem, which may show a
        // prompt on every resume until it is resolved.
        if (result != 0) {
            googleAPI.makeGooglePlayServicesAvailable(this)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Handle deep link if we have one
        val data = intent.data
        // A recreated activity still holds its launch intent, so skipping restored instances keeps
        // one link from being handled twice.
        if (data != null && savedInstanceState == null) {
            viewModel.handleDeepLink(data)
        }

        window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        // Lets the content draw behind the system bars; the composables must handle insets
        // themselves.
        WindowCompat.setDecorFitsSystemWindows(window, false)


        setContent {
            // The Compose theme reads the same flow, so in-app colours and the AppCompat night
            // mode follow the same value.
            val themeMode by viewModel.themeMode.collectAsStateWithLifecycle()
            ThemedContent(
                themeMode = themeMode,
                content = { LookUpApp() }
            )
        }

        val isInitialStart = savedInstanceState == null
        setupPreferencesRelatedUi()

        // Like the deep link check, this runs on a fresh launch but not on recreation.
        if (isInitialStart) {
            viewModel.onInitialStart()
        }

        applySystemLocale()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        val data = intent.data
        if (data != null) {
            viewModel.handleDeepLink(data)
        }
    }

    override fun onResume() {
        super.onResume()
        checkPlayServices()
    }


    private fun applySystemLocale() {
        // Null when no app locale is set. For example, a stored "de" that AppLanguage.fromCode
        // recognises leaves the locales unchanged, while an unset or unknown code falls through to
        // the system locales.
        val activityLocales = AppCompatDelegate.getApplicationLocales().get(0)
        val isSupportedLocalSet = activityLocales?.let {
            AppLanguage.fromCode(it.language)
        } != null

        if (!isSupportedLocalSet) {
            // Fall back to the system locales if no supported app locale is set

            val resources = AppLocaleHelper.of(this).systemLocales()

            val defaultSystemLocale = LocaleListCompat.wrap(resources)

            AppCompatDelegate.setApplicationLocales(defaultSystemLocale)
        }
    }

    /**
     * Gives code without injection access to the listed factories from the activity component.
     */
    @EntryPoint
    @InstallIn(ActivityComponent::class)
    interface MainActivityEntryPoint {

        // The reader's factories, under the names their callers use, join as their view models
        // come into the build (types as the callers import them):
        fun annotationsFactory(): annotations.AnnotationsViewModel.Factory
        fun bookmarksFactory(): bookmarks.BookmarksViewModel.Factory
        fun pdfViewModelFactory(): app.reader.page.PdfViewModel.Factory
        fun tocFactory(): app.ui.toc.TableOfContentViewModel.AssistedFactory

        fun playAudioViewModelFactory(): app.bradefen.PlayAudioViewModel.Factory
        // fun overviewFactory(): overview.OverviewViewModel.Factory

    }

    private fun applyThemeMode(themeMode: ThemeMode) {
        val mode = when (themeMode) {
            ThemeMode.SYSTEM -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
            ThemeMode.LIGHT -> AppCompatDelegate.MODE_NIGHT_NO
            ThemeMode.DARK -> AppCompatDelegate.MODE_NIGHT_YES
        }
        // Applies to every AppCompat activity, not just this one.
        AppCompatDelegate.setDefaultNightMode(mode)

        invalidateOptionsMenu()
    }

}
