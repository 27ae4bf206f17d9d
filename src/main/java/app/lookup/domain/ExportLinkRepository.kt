/*
 * Declares two per-document lookups whose Result values, a linked item and share text, may be
 * null.
 */
package app.lookup.domain

import app.model.PrintShopPrice
import result.Result

interface ExportLinkRepository {
    suspend fun loadLinkedItem(documentId: Long): Result<PrintShopPrice?>
    suspend fun loadShareText(documentId: Long): Result<String?>
}
