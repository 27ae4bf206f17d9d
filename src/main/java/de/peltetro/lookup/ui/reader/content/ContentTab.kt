package de.peltetro.lookup.ui.reader.content

enum class ContentTab {
    /**
     * Declaration order is the tab order, and a saved tab index is a position in the filtered
     * list, so reordering shifts saved selections.
     */
    TOC, Overview, Media, Annotations, Bookmarks;

    companion object {
        /**
         * Returns a list of available tabs based on whether a Table of Contents (ToC) is available.
         *
         * @param hasToc A boolean indicating whether a Table of Contents is available.
         * @return A list of available tabs. If a Table of Contents is available, the list will include all tabs except for `Media`.
         *         If no Table of Contents is available, the list will include all tabs except for `TOC` and `Media`.
         */
        fun availableTabs(hasToc: Boolean): List<ContentTab> = values().toList()
            .let { if (hasToc) it - Media else it - TOC - Media }
    }
}
