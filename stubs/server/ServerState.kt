// Stand-in for the publisher's server (the LookUp backend can't be had): its data, seeded from
// seed.json and kept in memory while it runs.
package server

import app.dto.AnnotationsExportRequest
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID

/**
 * Everything the server knows. The seed file has this shape; the server changes it in memory
 * (readers, installations, activations, tokens, uploads) and never writes it back.
 */
@Serializable
class ServerState(
    /** How many installations one reader account may be logged in on. */
    val readerInstallationLimit: Int = 3,
    val readers: MutableList<Reader> = mutableListOf(),
    /** Installations known beforehand (other devices); registrations add to them. */
    val installations: MutableList<Installation> = mutableListOf(),
    val categories: List<Category> = emptyList(),
    val documents: MutableList<Document> = mutableListOf(),
    val paks: List<Pak> = emptyList(),
    val news: MutableList<NewsEntry> = mutableListOf(),
    val legal: List<LegalText> = emptyList(),
    val products: List<ProductEntry> = emptyList(),
    val userProviders: List<UserProvider> = emptyList(),
) {
    /** Installation token to installation id. */
    @Transient
    val installationTokens = mutableMapOf<String, Long>()

    /** Version token to the installation id and version id it opens. */
    @Transient
    val versionTokens = mutableMapOf<String, Pair<Long, Long>>()

    /** Decrypted statistics uploads, each record as its JSON object. */
    @Transient
    val statistics = mutableListOf<JsonObject>()

    /** Concurrent-reading slots handed out, by version id. */
    @Transient
    val readingSlots = mutableListOf<Long>()

    /** Password resets asked for, by e-mail. */
    @Transient
    val passwordResets = mutableListOf<String>()

    /** Search sessions handed out so far. */
    @Transient
    var searchSessions = 0L

    /** Receipts sent for verification or restore (never verified). */
    @Transient
    val receipts = mutableListOf<String>()

    /** Built version index zips by version id (plain; encrypted per installation on the way out). */
    @Transient
    val indexZips = mutableMapOf<Long, ByteArray>()

    /** Annotations by owner: the reader's e-mail, or "installation-<id>" while none is logged in. */
    @Transient
    val annotations = mutableMapOf<String, AnnotationStore>()

    /** Annotation exports asked for, as sent. */
    @Transient
    val exports = mutableListOf<AnnotationsExportRequest>()

    /** Each reader's client state (personal categories as JSON text) and when it was stored. */
    @Transient
    val clientStates = mutableMapOf<String, Pair<String, Long>>()

    fun installation(id: Long): Installation? = installations.firstOrNull { it.id == id }

    fun reader(email: String?): Reader? = readers.firstOrNull { it.email.equals(email, ignoreCase = true) }

    fun pak(code: String?): Pak? = paks.firstOrNull { it.code.equals(code, ignoreCase = true) }

    fun version(id: Long): Pair<Document, Version>? =
        documents.firstNotNullOfOrNull { d -> d.versions.firstOrNull { it.id == id }?.let { d to it } }

    fun page(id: Long): Pair<Version, Page>? =
        documents.flatMap { it.versions }.firstNotNullOfOrNull { v -> v.pages.firstOrNull { it.id == id }?.let { v to it } }

    fun media(id: Long): Pair<Version, Media>? =
        documents.flatMap { it.versions }.firstNotNullOfOrNull { v -> v.media.firstOrNull { it.id == id }?.let { v to it } }

    fun newInstallationId(): Long = (installations.maxOfOrNull { it.id } ?: 0L) + 1

    fun newToken(): String = UUID.randomUUID().toString()

    /** The installations a reader is logged in on. */
    fun readerInstallations(email: String): List<Installation> =
        installations.filter { it.reader.equals(email, ignoreCase = true) }

    /** The installations an activation code is active on. */
    fun pakInstallations(code: String): List<Installation> =
        installations.filter { i -> i.paks.any { it.equals(code, ignoreCase = true) } }

    companion object {
        val json = Json {
            ignoreUnknownKeys = true
            encodeDefaults = true
        }

        fun load(file: File): ServerState = json.decodeFromString(serializer(), file.readText())

        private val dateFormat: SimpleDateFormat
            get() = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }

        fun parseDate(text: String): Date = dateFormat.parse(text)
    }
}

/** A reader account; [social] lists the provider identities that log in as this reader. */
@Serializable
class Reader(
    val email: String,
    var password: String,
    val name: String? = null,
    val verified: Boolean = true,
    var country: String? = null,
    val social: List<SocialIdentity> = emptyList(),
    val wekaToken: String? = null,
)

/** A reader's identity at a social login provider (provider code such as "google_plus"). */
@Serializable
class SocialIdentity(val provider: String, val providerId: String, val name: String? = null)

/**
 * A device the app is installed on: who is logged in on it ([reader]) and which activation codes
 * are active on it ([paks]). The device id is the app's access token, the content key.
 */
@Serializable
class Installation(
    val id: Long,
    var deviceId: String? = null,
    var appId: String = "",
    var name: String = "",
    var platform: String = "ANDROID",
    var gadgetType: String = "",
    var osVersion: String = "",
    var reader: String? = null,
    val paks: MutableList<String> = mutableListOf(),
    var deviceToken: String? = null,
)

@Serializable
class Category(val id: Long, val name: String, val orderliness: Int)

/**
 * A document (library) and its versions (publications). A "free" document is open to every
 * installation; a "pak" document only with an activation code that lists it.
 */
@Serializable
class Document(
    val id: Long,
    val revision: Int = 1,
    val name: String,
    val orderliness: Int = 0,
    val categories: List<Long> = emptyList(),
    val access: String = "free",
    val hasProduct: Boolean = false,
    val notificationTime: Long? = null,
    val titleShort: String? = null,
    val keywords: String? = null,
    val description: String? = null,
    val authors: String? = null,
    val isbn: String? = null,
    val type: String = "BOOK",
    val language: String? = null,
    val series: String? = null,
    val publisher: String? = null,
    val creationDate: String? = null,
    val versions: List<Version>,
)

/** One version of a document with its pages, table of contents, media and print-shop offer. */
@Serializable
class Version(
    val id: Long,
    val revision: Int = 1,
    val version: Long = 1,
    val title: String,
    val titleShort: String = title,
    val subtitle: String? = null,
    val description: String? = null,
    val edition: String? = null,
    val editionShort: String = "",
    val authors: String? = null,
    val isbn: String? = null,
    val publisherName: String = "",
    val language: String = "de",
    val series: String? = null,
    val type: String = "BOOK",
    val trial: Boolean = false,
    val toSale: Boolean = false,
    val pod: Boolean = false,
    val concurrentOnly: Boolean = false,
    val startPage: Int? = null,
    val pages: List<Page>,
    val contents: List<TocEntry> = emptyList(),
    val media: List<Media> = emptyList(),
    val printShop: PrintShopOffer? = null,
)

/** A page: its id (also its encryption offset) and text; the size is in PDF points. */
@Serializable
class Page(val id: Long, val text: String, val width: Float = 595f, val height: Float = 842f)

/** A table-of-contents entry pointing at a 1-based page number. */
@Serializable
class TocEntry(val page: Int, val caption: String, val inners: List<TocEntry> = emptyList())

/** A media file of a version, sent as a small PNG named by its id. */
@Serializable
class Media(val id: Long, val name: String = "")

@Serializable
class PrintShopOffer(val price: Float, val currency: String? = null, val taxes: String? = null, val landingPage: String)

/**
 * An activation code: its password, the documents it opens, whether it is blocked, on how many
 * installations it may be active at once, the reader it is bound to and when it expires.
 */
@Serializable
class Pak(
    val code: String,
    val password: String,
    val documents: List<Long> = emptyList(),
    var blocked: Boolean = false,
    val maxInstallations: Int = 2,
    var reader: String? = null,
    val expires: String = "2099-12-31 23:59:59",
)

/**
 * A news item: the short content goes into the list, the HTML body into the item's zip. It may be
 * limited to the readers of a version or a category.
 */
@Serializable
class NewsEntry(
    val id: Long,
    val date: String,
    val title: String,
    val shortContent: String? = null,
    val body: String,
    val filterVersion: Long? = null,
    val filterCategory: Long? = null,
)

/**
 * One version of a legal document (slug agb, dse or impressum); the last one listed for a slug
 * is its current text.
 */
@Serializable
class LegalText(val slug: String, val version: String, val text: String)

/** A shop product for some versions; type is the server's name, e.g. "SELLINGPRODUCT". */
@Serializable
class ProductEntry(
    val id: Long,
    val storeId: String,
    val type: String,
    val title: String,
    val description: String,
    val duration: Int? = null,
    val versions: List<Long> = emptyList(),
)

/** A social or OpenID login provider offered to the app. */
@Serializable
class UserProvider(val id: Long, val type: String, val name: String, val hint: String? = null)
