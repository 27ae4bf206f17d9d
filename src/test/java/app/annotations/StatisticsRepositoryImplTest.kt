/*
 * Checks StatisticsRepositoryImpl against a hand-written StatisticsApi that records each DTO it is
 * given, runs a hook and returns a result the test can set. Three repository calls each queue one
 * record in the folder table. The first submit fails and must leave all three. The second succeeds
 * while a fourth record is added during the upload. decrypt reverses the encoding with the same
 * token the repository starts with, so the test can read exactly what was sent.
 */
package app.annotations

import android.app.Application
import api.ApiError
import api.StatisticsApi
import app.auth.AuthToken
import app.dto.StatisticsDTO
import app.dto.StatisticsRecordDTO
import app.lookup.store.TokenStore
import app.model.DocumentAction
import crypto.CipherStreams
import java.util.Base64
import javax.crypto.Cipher
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import okhttp3.ResponseBody
import okhttp3.ResponseBody.Companion.toResponseBody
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
 * Usage records wait in table folder and go to the server as Base64 of the JSON list encrypted
 * with the access token; they leave the table only when the server took them.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class StatisticsRepositoryImplTest {

    /**
     * Gives the token store a fresh directory for each test.
     */
    @get:Rule
    val folder = TemporaryFolder()

    private val db = RoomRepositoryFixtures.database()
    /**
     * Every DTO passed to sendStatistics, in call order, including the ones from failed sends.
     */
    private val sent = mutableListOf<StatisticsDTO>()
    /**
     * Starts as an I/O failure, so sends fail until a test replaces the answer.
     */
    private var answer: Result<ResponseBody> = Result.Failure(ApiError.Io)
    /**
     * Runs inside sendStatistics after the DTO is recorded and before the answer is returned, so a
     * test can change the table while an upload is in flight.
     */
    private var whileSending: suspend () -> Unit = {}

    private val statisticsApi = object : StatisticsApi {
        override suspend fun sendStatistics(statistic: StatisticsDTO, auth: AuthToken): Result<ResponseBody> {
            sent += statistic
            whileSending()
            return answer
        }
    }

    /**
     * Lazy, so the access token is set just before the repository is built on first use. The token
     * lives on TokenStore itself rather than on an instance, which is why tearDown clears it
     * again.
     */
    private val repository by lazy {
        TokenStore.accessToken = "access-token-1"
        StatisticsRepositoryImpl(
            RoomRepositoryFixtures.context, db.folderDao(), statisticsApi,
            RoomRepositoryFixtures.Stores(folder.root).tokenStore,
        )
    }

    @After
    fun tearDown() {
        TokenStore.accessToken = null
        db.close()
    }

    /**
     * Base64-decodes the data field, runs it through CipherStreams in DECRYPT_MODE keyed by the
     * same access token, then parses the plain text as a JSON list of records.
     */
    private fun decrypt(dto: StatisticsDTO): List<StatisticsRecordDTO> {
        val plain = CipherStreams.create(
            Base64.getDecoder().decode(dto.data).inputStream(), Cipher.DECRYPT_MODE, "access-token-1", 0,
        ).readBytes()
        return Json.decodeFromString(ListSerializer(StatisticsRecordDTO.serializer()), plain.decodeToString())
    }

    @Test
    fun recordsAreSentEncryptedAndDeletedOnlyAfterASuccessfulSend() = runBlocking {
        // Each call adds one row for document 7, and the records are expected in the order of
        // these calls.
        repository.setFlag(7, bookmarked = true)
        repository.updatePosition(7, position = 3, offset = 12, syncNeeded = false)
        repository.renameEntry(7, 2, "https://example.org")

        // With the default failing answer the submit returns Failure and none of the three rows is
        // deleted.
        assertTrue(repository.submitStatisticsRecords() is Result.Failure)
        assertEquals(3, db.folderDao().getFolders().size)

        answer = Result.Success("".toResponseBody())
        // The hook adds a row for document 8 during the upload, after the batch being sent was
        // already read.
        whileSending = { repository.setFlag(8, bookmarked = false) }
        assertEquals(Result.Success(Unit), repository.submitStatisticsRecords())

        // sent holds two DTOs, one from the failed send and one from the successful send. Both
        // decrypt to the same three records, so the retry resends the same batch.
        val records = decrypt(sent.last())
        assertEquals(decrypt(sent.first()), records)
        assertEquals(
            listOf(DocumentAction.OPEN_TRIAL_DOCUMENT_VERSION, DocumentAction.OPEN_PAGE, DocumentAction.OPEN_URL),
            records.map { it.type },
        )
        // The id, position and offset of updatePosition arrive as the strings param1 to param3;
        // the next line shows the same for renameEntry.
        assertEquals(listOf("7", "3", "12"), records[1].run { listOf(param1, param2, param3) })
        assertEquals(listOf("7", "2", "https://example.org"), records[2].run { listOf(param1, param2, param3) })
        // Only the record made while the upload ran is left for the next call.
        assertEquals(listOf("8"), db.folderDao().getFolders().map { it.param1 })
    }

    /**
     * With no rows queued, the submit succeeds without calling the API.
     */
    @Test
    fun anEmptyQueueSendsNothing() = runBlocking {
        assertEquals(Result.Success(Unit), repository.submitStatisticsRecords())
        assertTrue(sent.isEmpty())
    }
}
