/*
 * Runs activation codes against a server graph kept in a temp folder. Each code is first checked
 * through the installation repository, which must refuse it. The refusal is then handed to
 * processActivationError with three callbacks that record what they receive. The recorded outcome
 * shows which follow-up each refusal took.
 */
package activation

import android.app.Application
import api.ApiError
import app.model.Installation
import kotlinx.coroutines.runBlocking
import modules.ServerGraph
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import result.Result

/**
 * A refused activation code leads to the installations that hold it, or to the readers it is
 * bound to; other refusals go on as they are.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ActivationErrorFlowTest {

    @get:Rule
    val folder = TemporaryFolder()

    /**
     * Lazy, so the graph is built inside the test, after the rule has created the folder.
     */
    private val graph by lazy { ServerGraph(folder.root) }

    @After
    fun tearDown() = graph.close()

    /**
     * Each field is set by one callback; a field left null means that callback never ran.
     */
    private class Outcome {
        var installations: List<Installation>? = null
        var readers: List<String>? = null
        var error: ApiError? = null
    }

    private fun activate(code: String, password: String): Outcome = runBlocking {
        val outcome = Outcome()
        val result = graph.installationRepository.checkInstallation(code, password)
        // The code must be refused first, since its error is what processActivationError sorts.
        assertTrue("$code should be refused", result is Result.Failure)
        processActivationError(
            error = (result as Result.Failure).error,
            activationCodesRepository = graph.installationRepository,
            code = code,
            password = password,
            onInstallationsLoaded = { outcome.installations = it },
            onReadersLoaded = { outcome.readers = it },
            onError = { outcome.error = it },
        )
        outcome
    }

    @Test
    fun eachRefusalLeadsToItsOwnFollowUp() {
        val limit = activate("LIMIT-1", "secret2")
        assertEquals(1, limit.installations?.size)
        assertEquals(null, limit.error)

        val bound = activate("BOUND-1", "secret3")
        assertEquals(listOf("bob@example.com"), bound.readers)

        // A blocked code has no follow-up, so its error reaches onError unchanged.
        val blocked = activate("BLOCKED-1", "secret4")
        assertEquals(ApiError.ErrorCode("pak.is.blocked"), blocked.error)
        assertEquals(null, blocked.installations)
    }
}
