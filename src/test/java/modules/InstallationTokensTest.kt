/*
 * Builds a fresh ServerGraph over a temporary folder for each test and closes it afterwards.
 * library() makes a signed call, and storedToken() reads the installation token from the token
 * DataStore. The tests compare the stored token with the server's token-to-installation map, first
 * after the initial registration and then after the server drops its tokens.
 */
package modules

import android.app.Application
import app.dto.DocumentFormat
import app.request.LibraryRequest
import app.util.DeviceIdentifier
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import result.Result

/**
 * The installation token: issued on the first signed call, kept, used as the bearer, and
 * replaced when the server no longer knows it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class InstallationTokensTest {

    @get:Rule
    val folder = TemporaryFolder()

    private lateinit var graph: ServerGraph

    /**
     * A new graph per test gives each test its own server, database and DataStore files, so tokens
     * never carry over.
     */
    @Before
    fun setUp() {
        graph = ServerGraph(folder.root)
    }

    @After
    fun tearDown() = graph.close()

    /**
     * Any signed call works here; this one requests the library structure for PDF.
     */
    private suspend fun library() =
        graph.versionService.getLibraryStructure(LibraryRequest(emptyList(), listOf(DocumentFormat.PDF), false))

    private suspend fun storedToken() = graph.apiTokensStore.data.first().registrationToken

    @Test
    fun theFirstCallRegistersTheInstallationAndItsTokenSignsTheNextCalls() = runBlocking {
        assertTrue(library() is Result.Success)

        val token = storedToken()
        // getValue throws if the server does not know the stored token, and !! fails if it maps to
        // no installation; either ends the test.
        val installation = graph.server.state.installation(graph.server.state.installationTokens.getValue(token))!!
        assertEquals(DeviceIdentifier.getDeviceId(graph.context), installation.deviceId)
        // the push token goes up signed with the stored installation token
        assertEquals(Result.Success(Unit), graph.tokenRepository.saveToken("fcm-1"))
        // The push token lands on the same installation that the stored token maps to.
        assertEquals("fcm-1", installation.deviceToken)
        // no further registration replaced the token
        assertEquals(token, storedToken())
    }

    @Test
    fun aTokenTheServerForgotIsReplacedAndTheCallRetried() = runBlocking {
        library()
        val first = storedToken()
        val installationId = graph.server.state.installationTokens.getValue(first)
        // After the revoke the stored token is stale, so the next call must register again and
        // retry.
        graph.server.revokeTokens()

        assertTrue(library() is Result.Success)
        val second = storedToken()
        assertNotEquals(first, second)
        // the same installation registered again
        assertEquals(installationId, graph.server.state.installationTokens[second])
    }
}
