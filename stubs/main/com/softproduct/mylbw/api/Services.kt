// Stand-in for the old client's SDK (com.softproduct.mylbw can't be had): its document, pak and
// account services. Documents and paks come from the plain JSON form of the old database
// (LegacyDatabase); the account from the old client's application.properties (java.util.Properties).
package com.softproduct.mylbw.api

import com.softproduct.mylbw.api.impl.dto.ReaderLoginProvider
import com.softproduct.mylbw.api.impl.dto.SocialNet
import com.softproduct.mylbw.db.LegacyDatabase
import com.softproduct.mylbw.model.Document
import com.softproduct.mylbw.model.Pak
import com.softproduct.mylbw.model.ReadRightNotification
import com.softproduct.mylbw.model.Version
import java.io.File
import java.util.Properties

/**
 * The stored library: documents (null when none was ever stored), versions and read-right notices.
 */
class DocumentService(private val database: () -> LegacyDatabase) {
    val documents: List<Document>?
        get() = database().read().documents

    val readRightNotifications: List<ReadRightNotification>
        get() = database().read().readRightNotifications

    val versions: List<Version>
        get() = database().read().versions
}

/**
 * The stored activation codes.
 */
class PakService(private val database: () -> LegacyDatabase) {
    val pakList: List<Pak>
        get() = database().read().paks
}

/**
 * The reader account as the old client kept it in application.properties: keys readerLogin,
 * anonymous (true/false), readerError, loginProvider (the social network's name, NONE when
 * absent), loginProvider.remoteId and loginProvider.providerId.
 */
class AccountService(private val propertiesFile: () -> File?) {
    val readerLogin: String?
        get() = properties().getProperty("readerLogin")

    val isAnonymous: Boolean
        get() = properties().getProperty("anonymous").toBoolean()

    val readerError: String?
        get() = properties().getProperty("readerError")

    val loginProvider: ReaderLoginProvider
        get() {
            val properties = properties()
            val name = properties.getProperty("loginProvider") ?: SocialNet.NONE.name
            val type =
                if (name == SocialNet.NONE.name) SocialNet.NONE
                else SocialNet(name, properties.getProperty("loginProvider.remoteId"))
            return ReaderLoginProvider(type, properties.getProperty("loginProvider.providerId"))
        }

    private fun properties(): Properties = loadProperties(propertiesFile())

    companion object {
        const val FILE_NAME = "application.properties"

        /**
         * The properties of the file; a missing file (or none given) reads as empty.
         */
        fun loadProperties(file: File?): Properties {
            val properties = Properties()
            if (file != null && file.exists()) {
                file.inputStream().use { properties.load(it) }
            }
            return properties
        }
    }
}
