package app.model

import kotlinx.serialization.Serializable

/**
 * Id of a document, as stored in a category's client state.
 */
@Serializable
@JvmInline
value class DocumentId(val value: Long)

/**
 * Local id of a category.
 */
@JvmInline
value class DocumentNodeId(val value: Long)

/**
 * Server id of a category; categories created locally have none yet.
 */
@JvmInline
value class DocumentNodeRemoteId(val value: Long)
