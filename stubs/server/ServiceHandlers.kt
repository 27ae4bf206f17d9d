// Stand-in for the publisher's server (the LookUp backend can't be had): news, legal texts,
// search, print shop, statistics and Google Play products.
package server

import app.data.serializers.ProductTypeSerializer
import app.dto.LandingPage
import app.dto.LegalDocumentDTO
import app.dto.NewsItem
import app.dto.Price
import app.dto.SearchEntryDTO
import app.dto.SearchOffset
import app.dto.SearchRequestDTO
import app.dto.SearchResponseDTO
import app.dto.ShopProductDTO
import app.dto.SortResult
import app.dto.StatisticsDTO
import app.dto.StatisticsRecordDTO
import app.request.PurchaseRequest
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import result.PurchaseResponse
import result.VersionProductsResponse
import java.util.Base64

internal object ServiceHandlers {

    fun register(server: LookUpServer) {
        server.route("POST", "mobile/api/v1/search", Auth.INSTALLATION) { call ->
            val request = call.body<SearchRequestDTO>()
            val entries = Search.run(call.state, call.client, request)
            Reply.json(SearchResponseDTO(entries, ++call.state.searchSessions, entries.sumOf { it.resultsCount ?: 0 }))
        }

        // Newest first, start/max page through them.
        server.route("GET", "mobile/api/v1/news", Auth.INSTALLATION) { call ->
            val start = call.query["start"]?.toIntOrNull() ?: 0
            val max = call.query["max"]?.toIntOrNull() ?: Int.MAX_VALUE
            val items = call.state.news.sortedByDescending { ServerState.parseDate(it.date) }.drop(start).take(max).map {
                NewsItem(it.id, ServerState.parseDate(it.date), it.title, it.shortContent, it.filterVersion, it.filterCategory)
            }
            Reply.json(items)
        }

        // The item's page under its id as the entry name, next to the picture it shows.
        server.route("GET", "mobile/api/v1/news/{newsId}/zip", Auth.INSTALLATION) { call ->
            val id = call.pathLong("newsId")
            val news = call.state.news.firstOrNull { it.id == id } ?: fail(404, "news.not.found")
            val page = "<html><head><meta charset=\"utf-8\"><title>${news.title}</title></head><body>" +
                "<h1>${news.title}</h1><img src=\"news-$id.png\"/>${news.body}</body></html>"
            Reply.bytes(ServerFiles.zip(listOf("$id" to page.toByteArray(), "news-$id.png" to ServerFiles.png(160, 90, id))), "application/zip")
        }

        // The legal documents go without a token.
        server.route("GET", "mobile/api/v1/legal", Auth.NONE) { call ->
            val current = call.state.legal.associateBy { it.slug }.values
            Reply.json(current.map { LegalDocumentDTO(it.slug, it.version) })
        }

        server.route("GET", "mobile/api/v1/legal/{slug}", Auth.NONE) { call ->
            val slug = call.pathParams.getValue("slug")
            val version = call.query["version"]
            val text = call.state.legal.lastOrNull { it.slug == slug && (version == null || it.version == version) }
                ?: fail(404, "legal.not.found")
            Reply.bytes(text.text.toByteArray(), "text/html; charset=utf-8")
        }

        server.route("GET", "mobile/api/v1/printshops/price", Auth.INSTALLATION) { call ->
            val offer = printShop(call)
            Reply.json(Price(offer.price, offer.currency, offer.taxes))
        }

        server.route("GET", "mobile/api/v1/printshops/landingPage", Auth.INSTALLATION) { call ->
            Reply.json(LandingPage(printShop(call).landingPage))
        }

        // The upload is the Base64 of the records' JSON array, encrypted with the device id at offset 0.
        server.route("POST", "mobile/api/v1/statistics", Auth.INSTALLATION) { call ->
            val upload = Base64.getDecoder().decode(call.body<StatisticsDTO>().data)
            val text = ServerCrypto.decrypt(upload, call.client.deviceId ?: "", 0).toString(Charsets.UTF_8)
            // read once in the app's record shape, so a malformed upload fails with 400
            ServerState.json.decodeFromString(ListSerializer(StatisticsRecordDTO.serializer()), text)
            call.state.statistics += (ServerState.json.parseToJsonElement(text) as JsonArray).map { it.jsonObject }
            Reply.ok()
        }

        server.route("GET", "mobile/api/v1/googleplay/products", Auth.INSTALLATION) { call ->
            val versionId = call.queryLong("versionId")
            val products = call.state.products.filter { versionId in it.versions }.map {
                ShopProductDTO(
                    it.id,
                    it.storeId,
                    ServerState.json.decodeFromJsonElement(ProductTypeSerializer, JsonPrimitive(it.type)),
                    it.title,
                    it.description,
                    it.duration,
                )
            }
            Reply.json(VersionProductsResponse(products))
        }

        // Purchases can't be checked with Google here: every receipt comes back unverified.
        val verify: (Call) -> Reply = { call ->
            val receipts = call.body<PurchaseRequest>().receipts
            call.state.receipts += receipts.map { it.originalJson }
            Reply.json(PurchaseResponse(receipts.map { PurchaseResponse.Item(verified = false) }))
        }
        server.route("POST", "mobile/api/v1/googleplay/products", Auth.INSTALLATION, verify)
        server.route("PUT", "mobile/api/v1/googleplay/products", Auth.INSTALLATION, verify)
    }

    private fun printShop(call: Call): PrintShopOffer {
        val (_, version) = call.state.version(call.queryLong("versionId")) ?: fail(404, "version.not.found")
        return version.printShop ?: fail(404, "printshop.not.available")
    }
}

/**
 * Full-text search over the pages of the versions the installation may open. "<text>" searches
 * the characters as typed; otherwise every word must occur on the page (operators and quotes
 * are dropped). Matching ignores case; offsets are character ranges in the page text as the
 * index holds it (words joined by single spaces).
 */
internal object Search {

    private const val FRAGMENT = 160

    fun run(state: ServerState, installation: Installation, request: SearchRequestDTO): List<SearchEntryDTO> {
        val query = request.query.trim()
        val terms = if (query.startsWith("<") && query.endsWith(">") && query.length > 2) {
            listOf(query.substring(1, query.length - 1))
        } else {
            query.replace(Regex("[\"()*?+~^-]"), " ").split(Regex("\\s+"))
                .filter { it.isNotBlank() && it !in listOf("AND", "OR", "NOT") }
        }
        if (terms.isEmpty()) return emptyList()
        val open = Access.openDocuments(state, installation, emptyList())
        val entries = state.documents.filter { it.id in open }.flatMap { it.versions }
            .filter { request.versions == null || it.id in request.versions!! }
            .flatMap { version ->
                version.pages.mapIndexedNotNull { index, page -> hit(version, index + 1, page, terms) }
            }
        return when (request.sortResult) {
            SortResult.BY_PAGE -> entries.sortedWith(compareBy({ it.versionId }, { it.pageNumber }))
            else -> entries.sortedByDescending { it.score }
        }
    }

    private fun hit(version: Version, pageNumber: Int, page: Page, terms: List<String>): SearchEntryDTO? {
        val text = IndexBuilder.indexText(page)
        val found = terms.map { term -> Regex(Regex.escape(term), RegexOption.IGNORE_CASE).findAll(text).map { it.range }.toList() }
        if (found.any { it.isEmpty() }) return null
        val ranges = found.flatten().sortedBy { it.first }
        return SearchEntryDTO(
            bestFragment = fragment(text, ranges),
            pageNumber = pageNumber,
            resultsCount = ranges.size,
            score = ranges.size.toFloat() / (1 + text.length / 1000f),
            versionId = version.id,
            idref = page.id.toString(),
            chunkIdx = 0,
            offsets = ranges.map { SearchOffset(it.first, it.last - it.first + 1) },
            versionTitle = version.title,
            titles = titles(version.contents, pageNumber),
        )
    }

    /** Up to FRAGMENT characters around the first hit, each hit in it between ► and ◄. */
    private fun fragment(text: String, ranges: List<IntRange>): String {
        val first = ranges.first().first
        val from = (first - FRAGMENT / 4).coerceAtLeast(0)
        // starts at a word
        val start = if (from == 0) 0 else text.indexOf(' ', from).let { if (it in 0 until first) it + 1 else first }
        val end = (start + FRAGMENT).coerceAtMost(text.length)
        var last = start
        return buildString {
            ranges.filter { it.first >= last && it.last < end }.forEach {
                append(text, last, it.first).append('►').append(text, it.first, it.last + 1).append('◄')
                last = it.last + 1
            }
            append(text, last, end)
        }
    }

    /** The captions of the table-of-contents entries the page falls under, outermost first. */
    fun titles(contents: List<TocEntry>, pageNumber: Int): List<String> {
        val entry = contents.lastOrNull { it.page <= pageNumber } ?: return emptyList()
        return listOf(entry.caption) + titles(entry.inners, pageNumber)
    }
}
