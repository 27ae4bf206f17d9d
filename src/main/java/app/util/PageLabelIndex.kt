package app.util

import app.model.DocumentVersionExtended

/**
 * The printed number of the version's page at [pageIndex] (0-based): page labels count from the
 * version data's start page, from 1 when it has none.
 */
fun DocumentVersionExtended.pageLabelIndex(pageIndex: Int, startPage: Int?): Int =
    pageIndex + (startPage ?: 1)
