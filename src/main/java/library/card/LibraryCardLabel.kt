/*
 * Immutable value pairing label text with its maximum number of display lines.
 */
package library.card

data class LibraryCardLabel(
    val text: String,
    val maxLines: Int
) {

}
