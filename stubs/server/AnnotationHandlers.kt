// Stand-in for the publisher's server (the LookUp backend can't be had): annotation sync, folder
// sharing and subscriptions, annotation exports and the reader's client state.
package server

import app.dto.AnnotationAttachmentDTO
import app.dto.AnnotationDTO
import app.dto.AnnotationFolderDTO
import app.dto.AnnotationPlaceDTO
import app.dto.AnnotationsExportRequest
import app.dto.AnnotationsSyncRequest
import app.dto.AnnotationsSyncResponse
import app.dto.ClientStateResponseDTO
import app.dto.FolderShareRequest
import app.dto.FolderShareResponse
import app.dto.SharedFolderResponse
import app.dto.TimestampResponseDTO
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

/** Rows of one kind by uuid, each with the store version it last changed at, and the deletions. */
class Rows<T> {
    val rows = mutableMapOf<String, Pair<T, Long>>()
    val deleted = mutableMapOf<String, Long>()

    fun put(uuid: String, row: T, version: Long) {
        rows[uuid] = row to version
        deleted.remove(uuid)
    }

    fun delete(uuid: String, version: Long) {
        rows.remove(uuid)
        deleted[uuid] = version
    }

    operator fun get(uuid: String): T? = rows[uuid]?.first

    fun changedSince(version: Long): List<T> = rows.values.filter { it.second > version }.map { it.first }

    fun deletedSince(version: Long): List<String> = deleted.filter { it.value > version }.keys.toList()
}

/**
 * One owner's annotations, places, attachments and folders. Every sync that brings changes raises
 * [version]; the folders of others this owner subscribed to are in [subscriptions].
 */
class AnnotationStore {
    var version = 0L
    val annotations = Rows<AnnotationDTO>()
    val places = Rows<AnnotationPlaceDTO>()
    val attachments = Rows<AnnotationAttachmentDTO>()
    val folders = Rows<AnnotationFolderDTO>()
    val subscriptions = mutableSetOf<String>()
}

/**
 * The annotations belong to the reader logged in on the installation, or to the installation
 * while none is. A sync answers with everything changed since the version the device sent (all
 * of it when the device is ahead of the server), plus the subscribed folders of others with
 * their annotations.
 */
internal object AnnotationHandlers {

    private fun Call.store(): AnnotationStore =
        state.annotations.getOrPut(client.reader ?: "installation-${client.id}") { AnnotationStore() }

    /** A folder some owner shares, with that owner's store. */
    private fun ServerState.sharedFolder(uuid: String): Pair<AnnotationStore, AnnotationFolderDTO>? =
        annotations.values.firstNotNullOfOrNull { store -> store.folders[uuid]?.takeIf { it.isShare }?.let { store to it } }

    private fun ownFolder(call: Call, uuid: String): Pair<AnnotationStore, AnnotationFolderDTO> {
        val store = call.store()
        return store to (store.folders[uuid] ?: fail(404, "folder.not.found"))
    }

    private fun link(call: Call, uuid: String) = FolderShareResponse("${call.baseUrl}share?agsu=$uuid")

    fun register(server: LookUpServer) {
        server.route("POST", "mobile/api/v1/annotations/sync", Auth.INSTALLATION) { call ->
            val request = call.body<AnnotationsSyncRequest>()
            val store = call.store()
            val deletions = request.deletedAnnotations + request.deletedPlaces + request.deletedAttachments + request.deletedFolders
            if (request.annotations.isNotEmpty() || request.places.isNotEmpty() || request.attachments.isNotEmpty() ||
                request.folders.isNotEmpty() || deletions.isNotEmpty()
            ) {
                val v = ++store.version
                request.annotations.forEach { store.annotations.put(it.uuid, it, v) }
                request.places.forEach { store.places.put(it.uuid, it, v) }
                request.attachments.forEach { store.attachments.put(it.uuid, it, v) }
                request.folders.forEach { store.folders.put(it.uuid, it, v) }
                request.deletedAnnotations.forEach { store.annotations.delete(it, v) }
                request.deletedPlaces.forEach { store.places.delete(it, v) }
                request.deletedAttachments.forEach { store.attachments.delete(it, v) }
                request.deletedFolders.forEach { store.folders.delete(it, v) }
            }
            val since = if (request.version > store.version) 0 else request.version
            val subscribed = store.subscriptions.filter { store.folders[it] == null }
                .mapNotNull { call.state.sharedFolder(it) }
            val shared = subscribed.flatMap { (owner, folder) ->
                owner.annotations.rows.values.map { it.first }.filter { folder.uuid in it.folders }.map { owner to it }
            }
            val sharedUuids = shared.map { it.second.uuid }.toSet()
            Reply.json(
                AnnotationsSyncResponse(
                    version = store.version,
                    annotations = store.annotations.changedSince(since) + shared.map { it.second },
                    places = store.places.changedSince(since) +
                        shared.flatMap { (owner, _) -> owner.places.rows.values.map { it.first } }.filter { it.annotationUuid in sharedUuids }.distinct(),
                    attachments = store.attachments.changedSince(since) +
                        shared.flatMap { (owner, _) -> owner.attachments.rows.values.map { it.first } }.filter { it.annotationUuid in sharedUuids }.distinct(),
                    folders = store.folders.changedSince(since) + subscribed.map { it.second.copy(isMaster = false) },
                    deletedAnnotations = store.annotations.deletedSince(since),
                    deletedPlaces = store.places.deletedSince(since),
                    deletedAttachments = store.attachments.deletedSince(since),
                    deletedFolders = store.folders.deletedSince(since),
                )
            )
        }

        // No document is made here; the request is only recorded.
        server.route("POST", "mobile/api/v1/annotations/export", Auth.INSTALLATION) { call ->
            call.state.exports += call.body<AnnotationsExportRequest>()
            Reply.ok()
        }

        server.route("POST", "mobile/api/v1/annotations/folders/{uuid}/share", Auth.INSTALLATION) { call ->
            val uuid = call.pathParams.getValue("uuid")
            val (store, folder) = ownFolder(call, uuid)
            store.folders.put(uuid, folder.copy(isShare = true, shareName = call.body<FolderShareRequest>().name), ++store.version)
            Reply.json(link(call, uuid))
        }

        server.route("GET", "mobile/api/v1/annotations/folders/{uuid}/share", Auth.INSTALLATION) { call ->
            val uuid = call.pathParams.getValue("uuid")
            val (_, folder) = ownFolder(call, uuid)
            if (!folder.isShare) fail(404, "folder.not.shared")
            Reply.json(link(call, uuid))
        }

        server.route("DELETE", "mobile/api/v1/annotations/folders/{uuid}/share", Auth.INSTALLATION) { call ->
            val uuid = call.pathParams.getValue("uuid")
            val (store, folder) = ownFolder(call, uuid)
            store.folders.put(uuid, folder.copy(isShare = false, shareName = null), ++store.version)
            Reply.ok()
        }

        server.route("GET", "mobile/api/v1/annotations/folders/{uuid}", Auth.INSTALLATION) { call ->
            val (_, folder) = call.state.sharedFolder(call.pathParams.getValue("uuid")) ?: fail(404, "folder.not.found")
            Reply.json(SharedFolderResponse(folder.shareName ?: folder.name.orEmpty(), "shared"))
        }

        server.route("POST", "mobile/api/v1/annotations/folders/{uuid}/subscription", Auth.INSTALLATION) { call ->
            val uuid = call.pathParams.getValue("uuid")
            call.state.sharedFolder(uuid) ?: fail(404, "folder.not.found")
            call.store().subscriptions += uuid
            Reply.ok()
        }

        server.route("DELETE", "mobile/api/v1/annotations/folders/{uuid}/subscription", Auth.INSTALLATION) { call ->
            call.store().subscriptions -= call.pathParams.getValue("uuid")
            Reply.ok()
        }

        // The client state belongs to the reader logged in on the installation.
        server.route("GET", "mobile/api/v1/clientState", Auth.INSTALLATION) { call ->
            val reader = call.client.reader ?: fail(403, "reader.is.missing.in.installation")
            val stored = call.state.clientStates[reader]
            Reply.json(ClientStateResponseDTO(stored?.first, stored?.second))
        }

        server.route("PUT", "mobile/api/v1/clientState", Auth.INSTALLATION) { call ->
            val reader = call.client.reader ?: fail(403, "reader.is.missing.in.installation")
            val text = call.bodyObject()["state"]?.jsonPrimitive?.contentOrNull ?: fail(400, "bad.request")
            val now = System.currentTimeMillis()
            call.state.clientStates[reader] = text to now
            Reply.json(TimestampResponseDTO(now))
        }
    }
}
