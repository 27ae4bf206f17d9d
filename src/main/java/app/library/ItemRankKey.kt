/*
 * Sort key: the negated document orderliness, so higher values sort first.
 */
package app.library

val ItemRankKey: (LibraryItem) -> Comparable<*> = { item ->
	-item.document.orderliness
}
