package de.peltetro.lookup.ui.main.account

import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.activity.compose.setContent
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.room.Room
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.auth2.AuthManager
import app.auth2.ProviderSignIn
import app.model.SocialProvider
import de.peltetro.lookup.LocalServer
import de.peltetro.lookup.MainActivity
import de.peltetro.lookup.NavHostContent
import de.peltetro.lookup.data.source.local.AppDatabase
import de.peltetro.lookup.ui.main.account.login.weka.WekaLoginScreen
import entity.SocialNetworkEntity
import java.net.URL
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import server.LookUpServer

/**
 * Social login (J07) and the WEKA external login (J08) run the app's own code up to the
 * stand-ins of the providers' sign-in and of the WEKA login page.
 */
@RunWith(AndroidJUnit4::class)
class SocialAndWekaLoginTest {

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    private val ui = AccountUi(compose)

    @After
    fun forgetAnswers() = ProviderSignIn.answers.clear()

    @Test
    fun socialLoginExchangesTheProvidersTokenAndLogsIn() {
        // The providers the library's refresh (J14) stores, so that the login screen lists them.
        val db = Room.databaseBuilder(compose.activity, AppDatabase::class.java, "lookup.db").build()
        runBlocking {
            db.socialNetworksDao().insertSocialNetworks(
                server.state.userProviders.map { SocialNetworkEntity(it.id, it.type, it.name, it.hint) }
            )
        }
        db.close()
        ui.openAccountTab()
        ui.waitFor("Google")

        // A device without a Google account: the sign-in ends with nothing to show.
        ui.click("Google")
        ui.waitFor("Forgot password?")

        ProviderSignIn.answers[SocialProvider.GOOGLE] = AuthManager.AuthResult.Tokens("g-alice-1", null)
        ui.click("Google")
        ui.waitFor("Log out")
        ui.waitFor("Alice Example")
    }

    @Test
    fun wekaLoginOpensTheServersPageAndLogsInWithWhatItSendsBack() {
        // NONE mode shows the e-mail login at account/login: the WEKA screen opens on its own here,
        // in the app's graph.
        compose.activity.setContent {
            val navController = rememberNavController()
            val graph = NavHostContent(Modifier, navController, 0, mutableStateOf(false))
            NavHost(navController, startDestination = "weka") {
                graph(this)
                composable("weka") { WekaLoginScreen(navController = navController) }
            }
        }
        ui.click("Log in")
        compose.waitUntil(15_000) { findWebView(compose.activity.window.decorView)?.let { shadowOf(it).lastLoadedUrl } != null }

        val webView = findWebView(compose.activity.window.decorView)!!
        val page = URL(shadowOf(webView).lastLoadedUrl).readText()
        val back = Regex("href=\"([^\"]+)\"").find(page)!!.groupValues[1]
        compose.runOnUiThread {
            shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, request(Uri.parse(back)))
        }
        ui.waitFor("Log out")
        ui.waitFor("alice@example.com")
    }

    private fun findWebView(view: View): WebView? = when (view) {
        is WebView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findWebView(view.getChildAt(it)) }
        else -> null
    }

    private fun request(url: Uri) = object : WebResourceRequest {
        override fun getUrl() = url
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    companion object {
        private lateinit var server: LookUpServer

        @JvmStatic
        @BeforeClass
        fun startServer() {
            server = LocalServer.start()
        }

        @JvmStatic
        @AfterClass
        fun stopServer() {
            LocalServer.stop()
        }
    }
}
