// Stand-in for the old client's SDK entry point (the maker's MyLBW client, com.softproduct.mylbw,
// can't be had; the app imports its client as app.legacy.ApiClient). It reads the old client's
// files in the base directory: a plain JSON form of the old database in db.mv.db (the real one is
// H2) and application.properties.
package app.legacy

import com.softproduct.mylbw.api.AccountService
import com.softproduct.mylbw.api.DocumentService
import com.softproduct.mylbw.api.PakService
import com.softproduct.mylbw.api.UpgradeException
import com.softproduct.mylbw.dao.DAOFactory
import com.softproduct.mylbw.db.LegacyDatabase
import java.io.File

/**
 * The old client over its storage directory: services and DAOs read the files found there.
 */
class ApiClient {
    private var baseDirectory: File? = null

    private val database: () -> LegacyDatabase = {
        LegacyDatabase(baseDirectory?.let { File(it, LegacyDatabase.FILE_NAME) })
    }

    val documentService = DocumentService(database)
    val pakService = PakService(database)
    val accountService = AccountService { baseDirectory?.let { File(it, AccountService.FILE_NAME) } }
    val factory = DAOFactory(database)

    /**
     * Sets the directory that holds the old client's files; null leaves the client without storage,
     * so everything reads as empty.
     */
    fun setBaseDirectory(path: String?) {
        baseDirectory = path?.let { File(it) }
    }

    /**
     * Checks that the stored database can be read in the current format. Throws UpgradeException
     * when the file is not a readable database or has a newer format than this client knows.
     */
    fun upgrade() {
        val data =
            try {
                database().read()
            } catch (exception: Exception) {
                throw UpgradeException("The old database can't be read", exception)
            }
        if (data.formatVersion > LegacyDatabase.FORMAT_VERSION) {
            throw UpgradeException("The old database has the newer format ${data.formatVersion}")
        }
    }
}
