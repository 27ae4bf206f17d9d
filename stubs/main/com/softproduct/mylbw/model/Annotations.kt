// Stand-in for the old client's SDK (com.softproduct.mylbw can't be had): its annotation model
// (annotations, places, contents, groups), read from a plain JSON form of the old database.
@file:UseSerializers(DateAsMillisSerializer::class)

package com.softproduct.mylbw.model

import kotlinx.serialization.Serializable
import kotlinx.serialization.UseSerializers
import java.util.Date

/**
 * An annotation on a page of a version, with its type, colour and sync flags. Types and colours
 * this stand-in doesn't know read as null.
 */
@Serializable
data class Annotation(
    val uuid: String,
    val versionId: Long,
    val page: Int = 0,
    val type: AnnotationType? = null,
    val color: AnnotationColor? = null,
    val updateTime: Date = Date(0),
    val isNew: Boolean = false,
    val isNeedUpdate: Boolean = false,
    val isForceSync: Boolean = false,
    val isModified: Boolean = false,
    val isDeleted: Boolean = false
) {
    /** Kind of annotation. */
    enum class AnnotationType { Mark, Crossed, Underline, AnnotTypeBookmark, GRAPHICAL }

    /** Colour of an annotation. */
    enum class AnnotationColor { Yellow, Green, Red, Blue }
}

/**
 * Where an annotation sits in a version: the page and word range and the annotated text.
 */
@Serializable
data class AnnotationPlace(
    val uuid: String,
    val annotationUuid: String,
    val versionId: Long,
    val updateTime: Date = Date(0),
    val isNew: Boolean = false,
    val isNeedUpdate: Boolean = false,
    val isModified: Boolean = false,
    val isDeleted: Boolean = false,
    val startPage: Int = 0,
    val endPage: Int = 0,
    val startWord: Int = 0,
    val endWord: Int = 0,
    val annotatedText: String? = null
)

/**
 * Content attached to an annotation. Content types this stand-in doesn't know read as null.
 */
@Serializable
data class AnnotationContent(
    val uuid: String,
    val annotationUuid: String,
    val type: ContentType? = null,
    val note: String? = null,
    val updateTime: Date = Date(0),
    val isNew: Boolean = false,
    val isNeedUpdate: Boolean = false,
    val isModified: Boolean = false,
    val isDeleted: Boolean = false
) {
    /** Kind of attached content. */
    enum class ContentType { Text, Image, Sound, URL, PDF, GaDrawing, GaText }
}

/**
 * An annotation group (folder); isMaster marks the reader's own group.
 */
@Serializable
data class Group(
    val uuid: String,
    val name: String? = null,
    val isMaster: Boolean = false,
    val isShared: Boolean = false,
    val shareName: String? = null,
    val version: Long = 0,
    val isNew: Boolean = false,
    val isNeedUpdate: Boolean = false,
    val isModified: Boolean = false,
    val isDeleted: Boolean = false
)

/**
 * Puts an annotation into a group.
 */
@Serializable
data class AnnotationToGroup(
    val annotationUuid: String,
    val groupUuid: String
)
