/*
 * Records reading events as rows in a local table and later uploads them in one encrypted batch.
 * Each tracking method builds a StatisticsRecord with the current time and stringified parameters,
 * picks the action type from its boolean flag, and stores the record through insertRecord.
 * submitStatisticsRecords reads every stored row, serializes the rows to a JSON array, encrypts it
 * with the access token as key, Base64-encodes the result and sends it. Rows are deleted by id
 * only after the send succeeds, so a failed upload keeps them for the next call.
 */
package app.annotations

import android.content.Context
import android.util.Base64
import api.StatisticsApi
import crypto.CipherStreams
import annotation.dao.FolderDao
import app.lookup.domain.PageStateStore
import app.lookup.domain.TokenStore
import app.dto.StatisticsDTO
import app.dto.StatisticsRecordDTO
import entity.Folder
import api.ApiError
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ArraySerializer
import kotlinx.serialization.json.Json
import app.model.DocumentAction
import app.model.StatisticsRecord
import result.Result
import result.toUnit as toUnitResult
import java.io.ByteArrayInputStream
import java.util.Date
import javax.crypto.Cipher

internal class StatisticsRepositoryImpl(
    private val applicationContext: Context,
    private val statisticsRecordsDao: FolderDao,
    private val statisticsApi: StatisticsApi,
    private val apiTokensRepository: TokenStore,
) : PageStateStore {

    private suspend fun insertRecord(statisticsRecord: StatisticsRecord) {
        statisticsRecordsDao.insertFolders(
            Folder.fromRecord(statisticsRecord),
        )
    }

    override suspend fun renameEntry(id: Long, index: Int, name: String) {
        insertRecord(
            StatisticsRecord(
                type = DocumentAction.OPEN_URL,
                timestamp = Date(),
                param1 = id.toString(),
                param2 = index.toString(),
                param3 = name,
            ),
        )
    }

    override suspend fun setFlag(id: Long, bookmarked: Boolean) {
        insertRecord(
            StatisticsRecord(
                type = if (bookmarked) DocumentAction.OPEN_TRIAL_DOCUMENT_VERSION else DocumentAction.OPEN_DOCUMENT_VERSION,
                timestamp = Date(),
                param1 = id.toString(),
            ),
        )
    }

    override suspend fun updatePosition(
        id: Long,
        position: Int,
        offset: Int,
        syncNeeded: Boolean,
    ) {
        insertRecord(
            StatisticsRecord(
                type = if (syncNeeded) DocumentAction.OPEN_TRIAL_PAGE else DocumentAction.OPEN_PAGE,
                timestamp = Date(),
                param1 = id.toString(),
                param2 = position.toString(),
                param3 = offset.toString(),
            ),
        )
    }

    override suspend fun submitStatisticsRecords(): Result<Unit> {
        val folders: List<Folder> = statisticsRecordsDao.getFolders()
        // An empty table returns success without fetching a token or calling the API.
        if (folders.isEmpty()) {
            return Result.Success(Unit)
        }

        val records: List<StatisticsRecordDTO> =
            folders.map(Folder::toDto)

        // Built from the element class and serializer so that the records encode as a single JSON
        // array.
        val serialize: KSerializer<Array<StatisticsRecordDTO>> =
            ArraySerializer(StatisticsRecordDTO::class, StatisticsRecordDTO.serializer())

        val json: String =
            Json.encodeToString(serialize, records.toTypedArray())

        val token: String =
            apiTokensRepository.getAccessToken()

        // Kotlin's toByteArray encodes the JSON as UTF-8.
        val input: ByteArrayInputStream =
            ByteArrayInputStream(json.toByteArray())

        // The cipher stream is read to the end here. Any exception during encryption or encoding
        // becomes a Failure, and nothing is then sent or deleted.
        val output: String = try {
            Base64.encodeToString(
                CipherStreams.create(
                    input = input,
                    mode = Cipher.ENCRYPT_MODE,
                    secretKey = token,
                    initialOffset = 0,
                ).readBytes(),
                Base64.NO_WRAP,
            )
        } catch (iex: Exception) {
            iex.printStackTrace()
            return Result.Failure(ApiError.GoogleFailure(iex))
        }

        val statisticsDTO: StatisticsDTO =
            StatisticsDTO(data = output)

        val result =
            statisticsApi.sendStatistics(statisticsDTO)

        if (result is Result.Success) {
            // Deletes only the ids read at the start of this call, so rows inserted while the
            // upload ran are not part of this delete.
            statisticsRecordsDao.deleteFoldersByIds(
                *folders.map(Folder::id).toLongArray(),
            )
        }

        return result.toUnitResult()
    }
}
