// Stand-in for the publisher's server (the LookUp backend can't be had): the library structure,
// document and version details, covers, version tokens and concurrent-reading slots.
package server

import app.api.PakChange
import app.dto.CategoryLibraryDTO
import app.dto.CoverSize
import app.dto.DocumentLibraryDTO
import app.dto.LibraryDetailsDTO
import app.dto.MaterialType
import app.dto.PakInfo
import app.dto.PublicationDTO
import app.dto.PublicationDetailsDTO
import app.request.ConcurrentVersionRequest
import app.request.LibraryRequest
import app.request.VersionRequest
import result.ConcurrentVersionResponse
import result.LibraryStructure
import result.PageSharingResponse
import result.VersionTokenResult

/**
 * Which documents an installation may open: the free ones, and those of its active paks and of
 * the paks sent with the request (right password), when not blocked or expired.
 */
internal object Access {

    fun usable(pak: Pak): Boolean = !pak.blocked && !PakHandlers.isExpired(pak)

    fun requestPaks(state: ServerState, paks: List<PakInfo>): List<Pak> =
        paks.mapNotNull { info -> state.pak(info.code)?.takeIf { it.password == info.password } }

    fun openDocuments(state: ServerState, installation: Installation, paks: List<PakInfo>): Set<Long> {
        val granting = installation.paks.mapNotNull { state.pak(it) } + requestPaks(state, paks)
        return state.documents.filter { it.access == "free" }.map { it.id }.toSet() +
            granting.filter(::usable).flatMap { it.documents }
    }

    /** The version, if the installation may open it; else version.not.found / version.access.denied. */
    fun openVersion(call: Call, versionId: Long, paks: List<PakInfo>): Pair<Document, Version> {
        val found = call.state.version(versionId) ?: fail(404, "version.not.found")
        if (found.first.id !in openDocuments(call.state, call.client, paks)) fail(403, "version.access.denied")
        return found
    }
}

/** Library structure, details, covers and tokens. */
internal object LibraryHandlers {

    private fun ids(call: Call): List<Long> =
        call.query["ids"].orEmpty().split(',').mapNotNull { it.trim().toLongOrNull() }

    private fun coverSize(call: Call): Pair<Int, Int> =
        when (call.query["size"]?.let { name -> CoverSize.entries.firstOrNull { it.name == name } }) {
            CoverSize.SMALL -> 60 to 80
            CoverSize.DESKTOP_SMALL -> 90 to 120
            CoverSize.BIG -> 180 to 240
            CoverSize.IPAD_BIG -> 240 to 320
            CoverSize.DESKTOP, null -> 360 to 480
        }

    fun register(server: LookUpServer) {
        server.route("POST", "mobile/api/v1/library", Auth.INSTALLATION) { call ->
            val request = call.body<LibraryRequest>()
            val state = call.state
            val open = Access.openDocuments(state, call.client, request.paks)
            val libraries = state.documents.filter { it.id in open }.map { d ->
                DocumentLibraryDTO(
                    id = d.id,
                    revision = d.revision,
                    name = d.name,
                    orderliness = d.orderliness,
                    categories = d.categories,
                    hasProduct = d.hasProduct,
                    notificationTime = d.notificationTime,
                    publications = d.versions.map { PublicationDTO(it.id, it.revision, it.version, it.title, it.description) },
                )
            }
            val active = call.client.paks.mapNotNull { state.pak(it) }
            val paks = active.map { PakChange(it.code, true, Access.usable(it)) } +
                request.paks.filter { info -> active.none { it.code.equals(info.code, ignoreCase = true) } }.map { info ->
                    val pak = state.pak(info.code)
                    PakChange(info.code, pak != null && pak.password == info.password, pak != null && Access.usable(pak))
                }
            Reply.json(
                LibraryStructure(
                    // filtered to the installation's own rights: no reader is logged in on it
                    isFiltered = call.client.reader == null,
                    paks = paks,
                    libraries = libraries,
                    categories = state.categories.map { CategoryLibraryDTO(it.id, it.name, it.orderliness) },
                )
            )
        }

        server.route("POST", "mobile/api/v1/version", Auth.INSTALLATION) { call ->
            val request = call.body<VersionRequest>()
            val (_, version) = Access.openVersion(call, request.version, request.pakList)
            val token = call.state.newToken()
            call.state.versionTokens[token] = call.client.id to version.id
            Reply.json(VersionTokenResult(token))
        }

        // A slot lasts 30 minutes.
        server.route("POST", "mobile/api/v1/concurrentVersion", Auth.INSTALLATION) { call ->
            val request = call.body<ConcurrentVersionRequest>()
            Access.openVersion(call, request.versionId, request.paks)
            call.state.readingSlots += request.versionId
            Reply.json(ConcurrentVersionResponse(System.currentTimeMillis() + 30 * 60 * 1000L))
        }

        server.route("GET", "mobile/api/v1/documents", Auth.INSTALLATION) { call ->
            val wanted = ids(call)
            val state = call.state
            val details = state.documents.filter { it.id in wanted }.map { d ->
                // the latest expiry of the paks this document is open through, if any
                val granting = call.client.paks.mapNotNull { state.pak(it) }.filter { d.id in it.documents && Access.usable(it) }
                LibraryDetailsDTO(
                    id = d.id,
                    readRightEndDate = if (d.access == "free") null else granting.maxOfOrNull { ServerState.parseDate(it.expires).time },
                    titleShort = d.titleShort,
                    keywords = d.keywords,
                    description = d.description,
                    authors = d.authors,
                    isbn = d.isbn,
                    type = MaterialType.valueOf(d.type),
                    language = d.language,
                    series = d.series,
                    publisher = d.publisher,
                    extension = "pdf",
                    creationDate = d.creationDate?.let { ServerState.parseDate(it).time },
                )
            }
            Reply.json(details)
        }

        server.route("GET", "mobile/api/v1/versions", Auth.INSTALLATION) { call ->
            val wanted = ids(call)
            val state = call.state
            val open = Access.openDocuments(state, call.client, emptyList())
            val details = state.documents.flatMap { d -> d.versions.map { d to it } }
                .filter { it.second.id in wanted }
                .map { (d, v) ->
                    PublicationDetailsDTO(
                        id = v.id,
                        revision = v.revision,
                        own = d.id in open,
                        hasProduct = state.products.any { v.id in it.versions },
                        concurrentOnly = v.concurrentOnly,
                        title = v.title,
                        titleShort = v.titleShort,
                        subtitle = v.subtitle,
                        description = v.description,
                        extension = "pdf",
                        edition = v.edition,
                        editionShort = v.editionShort,
                        authors = v.authors,
                        isbn = v.isbn,
                        shopUrl = null,
                        trial = v.trial,
                        toSale = v.toSale,
                        pod = v.pod,
                        numberOfPages = v.pages.size.toLong(),
                        pdfSize = v.pages.sumOf { ServerFiles.pdf(it.text, it.width, it.height).size.toLong() },
                        trialPdfSize = null,
                        printShop = v.printShop != null,
                        publisherName = v.publisherName,
                        language = v.language,
                        series = v.series,
                        type = MaterialType.valueOf(v.type),
                    )
                }
            Reply.json(details)
        }

        server.route("GET", "mobile/api/v1/versions/{versionId}/cover", Auth.NONE) { call ->
            val id = call.pathLong("versionId")
            call.state.version(id) ?: fail(404, "version.not.found")
            val (w, h) = coverSize(call)
            Reply.bytes(ServerFiles.png(w, h, id), "image/png")
        }

        server.route("GET", "mobile/api/v1/documents/{documentId}/cover", Auth.NONE) { call ->
            val id = call.pathLong("documentId")
            call.state.documents.firstOrNull { it.id == id } ?: fail(404, "document.not.found")
            val (w, h) = coverSize(call)
            Reply.bytes(ServerFiles.png(w, h, id * 7 + 3), "image/png")
        }

        // The address the app opens as a deep link: fragment doc/<versionId>/<page>.
        server.route("GET", "mobile/api/v1/pages/sharing", Auth.INSTALLATION) { call ->
            val versionId = call.queryLong("versionId")
            val pageNumber = call.queryLong("pageNumber")
            call.state.version(versionId) ?: fail(404, "version.not.found")
            Reply.json(PageSharingResponse("${call.baseUrl}share#doc/$versionId/$pageNumber"))
        }
    }
}
