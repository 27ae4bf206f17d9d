package app.annotations

import app.storage.AnnotationsState

/** Store update applied while syncing annotations: resets annotationCount and keeps the other fields. */
internal val annotationSyncUpdate: suspend (AnnotationsState) -> AnnotationsState = { state ->
    state.copy(annotationCount = 0)
}
