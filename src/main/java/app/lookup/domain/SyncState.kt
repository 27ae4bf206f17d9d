/*
 * Wraps a single in-progress flag; as a data class, it is compared by value.
 */
package app.lookup.domain

data class SyncState(
    val inProgress: Boolean
)
