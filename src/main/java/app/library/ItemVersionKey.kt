/*
 * Sort key: first version id for standalone items, otherwise zero.
 */
package app.library

val ItemVersionKey: (LibraryItem) -> Comparable<*> = { item ->
	if (item.isStandalone) item.firstVersion.id else 0
}
