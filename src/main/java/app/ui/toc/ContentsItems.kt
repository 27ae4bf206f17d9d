package app.ui.toc

import app.model.TocElement

/**
 * The table of contents as a flat list in reading order: each entry followed by its inner entries,
 * one nesting level deeper. Keys are the entries' positions in the tree ("0", "2.0", ...), so they
 * are unique.
 */
fun List<TocElement>.buildContentsItems(): List<ContentsItem> =
    mutableListOf<ContentsItem>().also { it.addContents(this, 0, "") }

private fun MutableList<ContentsItem>.addContents(elements: List<TocElement>, nestingLevel: Int, keyPrefix: String) {
    elements.forEachIndexed { index, element ->
        val key = "$keyPrefix$index"
        add(ContentsItem(element.pageDst, element.caption, key, nestingLevel))
        addContents(element.inners, nestingLevel + 1, "$key.")
    }
}
