package de.peltetro.lookup.ui.main.account

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.room.Room
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.auth2.AuthManager
import app.auth2.ProviderSignIn
import app.model.SocialProvider
import de.peltetro.lookup.LocalServer
import de.peltetro.lookup.MainActivity
import de.peltetro.lookup.data.source.local.AppDatabase
import entity.SocialNetworkEntity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import server.LookUpServer

/**
 * Social login runs the app's own code up to the stand-ins of the providers' sign-in.
 */
@RunWith(AndroidJUnit4::class)
class SocialLoginTest {

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    private val ui = AccountUi(compose)

    @After
    fun forgetAnswers() = ProviderSignIn.answers.clear()

    @Test
    fun socialLoginExchangesTheProvidersTokenAndLogsIn() {
        // The providers the library's refresh stores, so that the login screen lists them.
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
