// Stand-in for the publisher's server (the LookUp backend can't be had): the content of one
// version (version data, index, page list, pages, media), opened by a version token.
package server

import app.dto.IdNumberDTO
import app.model.FolderData
import app.model.PageInfo
import app.model.PageSize
import app.model.TocElement
import result.PagesResponse

/**
 * Every call here needs the version token; the version is the one the token was issued for.
 * Pages and the index go out encrypted with the installation's device id (page id resp.
 * version id as offset); version data and media go out plain.
 */
internal object ContentHandlers {

    private fun tocElement(entry: TocEntry): TocElement =
        TocElement(entry.page - 1, entry.caption, entry.inners.map(::tocElement), true)

    private fun key(call: Call): String = call.client.deviceId ?: ""

    fun register(server: LookUpServer) {
        server.route("GET", "mobile/api/v1/versions/info", Auth.VERSION) { call ->
            val (_, version) = call.state.version(call.versionId!!)!!
            Reply.json(
                FolderData(
                    pages = version.pages.map { PageInfo(it.id, null, PageSize(it.width, it.height)) },
                    contents = version.contents.map(::tocElement),
                    startPage = version.startPage,
                )
            )
        }

        server.route("GET", "mobile/api/v1/versions/index", Auth.VERSION) { call ->
            val (_, version) = call.state.version(call.versionId!!)!!
            val zip = call.state.indexZips.getOrPut(version.id) { IndexBuilder.zip(version) }
            Reply.bytes(ServerCrypto.encrypt(zip, key(call), version.id))
        }

        server.route("GET", "mobile/api/v1/pages", Auth.VERSION) { call ->
            val (_, version) = call.state.version(call.versionId!!)!!
            Reply.json(PagesResponse(version.pages.mapIndexed { index, page -> IdNumberDTO(page.id, index + 1) }))
        }

        server.route("GET", "mobile/api/v1/pages/{pageId}", Auth.VERSION) { call ->
            val pageId = call.pathLong("pageId")
            val (version, page) = call.state.page(pageId) ?: fail(404, "page.not.found")
            if (version.id != call.versionId) fail(403, "page.access.denied")
            Reply.bytes(ServerCrypto.encrypt(ServerFiles.pdf(page.text, page.width, page.height), key(call), pageId), "application/pdf")
        }

        server.route("GET", "mobile/api/v1/versions/media/{mediaId}", Auth.VERSION) { call ->
            val mediaId = call.pathLong("mediaId")
            val (version, _) = call.state.media(mediaId) ?: fail(404, "media.not.found")
            if (version.id != call.versionId) fail(403, "media.access.denied")
            Reply.bytes(ServerFiles.png(120, 90, mediaId), "image/png")
        }
    }
}
