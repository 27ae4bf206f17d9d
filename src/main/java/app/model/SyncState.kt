/*
 * Marks an item as new, modified, deleted or up to date.
 */
package app.model

enum class SyncState {
    New, Modified, Deleted, UpToDate
}
