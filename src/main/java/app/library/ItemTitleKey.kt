/*
 * Sort key taken from the document id, not a title.
 */
package app.library

val ItemTitleKey: (LibraryItem) -> Comparable<*> = { item ->
	item.document.id
}
