package app.dto

import app.annotation.AnnotationStyle
import app.annotation.MarkColor
import app.data.serializers.AnnotationTypeSerializer
import app.data.serializers.ContentTypeNameSerializer
import app.data.serializers.MarkColorSerializer
import entity.AnnotationAttachment
import kotlinx.serialization.Serializable

/**
 * One annotation sync (AnnotationApi): the server version the device last synced to, the rows the
 * device changed since (new or modified) and the uuids of the rows it deleted.
 */
@Serializable
data class AnnotationsSyncRequest(
    val version: Long,
    val annotations: List<AnnotationDTO>,
    val places: List<AnnotationPlaceDTO>,
    val attachments: List<AnnotationAttachmentDTO>,
    val folders: List<AnnotationFolderDTO>,
    val deletedAnnotations: List<String>,
    val deletedPlaces: List<String>,
    val deletedAttachments: List<String>,
    val deletedFolders: List<String>,
)

/**
 * The server's answer to a sync: its current version, the rows that changed on the server since
 * the version the device sent (the sent rows included, as stored) and the uuids deleted since.
 */
@Serializable
data class AnnotationsSyncResponse(
    val version: Long,
    val annotations: List<AnnotationDTO> = emptyList(),
    val places: List<AnnotationPlaceDTO> = emptyList(),
    val attachments: List<AnnotationAttachmentDTO> = emptyList(),
    val folders: List<AnnotationFolderDTO> = emptyList(),
    val deletedAnnotations: List<String> = emptyList(),
    val deletedPlaces: List<String> = emptyList(),
    val deletedAttachments: List<String> = emptyList(),
    val deletedFolders: List<String> = emptyList(),
)

/**
 * An annotation on the wire, with the uuids of the folders it is in. Style and colour travel as
 * their integer codes.
 */
@Serializable
data class AnnotationDTO(
    val uuid: String,
    val versionId: Long,
    val page: Int,
    @Serializable(with = AnnotationTypeSerializer::class)
    val style: AnnotationStyle,
    @Serializable(with = MarkColorSerializer::class)
    val color: MarkColor? = null,
    val displayOrder: Int,
    val createdDate: Long,
    val updateTime: Long,
    val folders: List<String> = emptyList(),
)

/**
 * Where an annotation sits: its word range over pages and the annotated text.
 */
@Serializable
data class AnnotationPlaceDTO(
    val uuid: String,
    val annotationUuid: String,
    val versionId: Long,
    val updateTime: Long,
    val startPage: Int,
    val endPage: Int,
    val startWord: Int,
    val endWord: Int,
    val annotatedText: String? = null,
)

/**
 * An attachment of an annotation; its type travels by name (Text, Image, Sound, URL, PDF,
 * GaDrawing, GaText). The attached files themselves stay on the device.
 */
@Serializable
data class AnnotationAttachmentDTO(
    val uuid: String,
    @Serializable(with = ContentTypeNameSerializer::class)
    val type: AnnotationAttachment.ContentType,
    val annotationUuid: String,
    val note: String? = null,
    val createdDate: Long,
    val updateTime: Long,
)

/**
 * An annotation folder: its name, whether it is the reader's own ("personal") folder, whether it
 * is shared and under which name, its version and its position.
 */
@Serializable
data class AnnotationFolderDTO(
    val uuid: String,
    val name: String? = null,
    val isMaster: Boolean = false,
    val isShare: Boolean = false,
    val shareName: String? = null,
    val version: Long = 0,
    val position: Int = 0,
)

/**
 * Asks the server to export the annotations of a version under a title, signed with the
 * author's name.
 */
@Serializable
data class AnnotationsExportRequest(
    val versionId: Long,
    val title: String,
    val author: String,
)

/**
 * Shares an annotation folder under a name.
 */
@Serializable
data class FolderShareRequest(
    val name: String,
)

/**
 * The link under which a shared annotation folder can be subscribed to.
 */
@Serializable
data class FolderShareResponse(
    val link: String,
)

/**
 * What a shared annotation folder is: its name and its type.
 */
@Serializable
data class SharedFolderResponse(
    val name: String,
    val type: String,
)
