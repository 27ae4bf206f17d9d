package app.settings

import kotlinx.serialization.Serializable

/**
 * How the annotations tab of the reader's content screen shows the annotations: as a flat list
 * or as a tree under their folders.
 */
@Serializable
enum class AnnotationsAppearance {
    LIST,
    TREE
}
