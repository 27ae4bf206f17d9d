/*
 * Defines the app's bottom tabs, each with a route and two drawable resources, and a companion
 * object that builds the route strings for all other screens. Most builders put ids straight into
 * path segments. Some add a query part, either written inline or through withQuery, which leaves
 * out null values. Values that can hold reserved characters, such as URLs and search text, go
 * through Uri.encode first. The activation-code route has two spellings, and
 * FeatureFlags.useNewRoutes() picks between them.
 */
package de.peltetro.lookup

import android.net.Uri
import androidx.annotation.DrawableRes
import de.peltetro.lookup.ui.util.FeatureFlags
import de.peltetro.physician.R

sealed class MainTab(
    val route: String,
    @param:DrawableRes val outlineIconRes: Int,
    @param:DrawableRes val filledIconRes: Int,
) {
    companion object Routes {
        /**
         * This value is computed once, when Routes is first used. activationCodeRoute reads the
         * flag again on every call.
         */
        private val activationRoute: String =
            if (FeatureFlags.useNewRoutes()) {
                "activation_codes/{code}"
            } else {
                "activationCode/{code}"
            }
        
        fun activationCodeRoute(code: String): String =
            if (FeatureFlags.useNewRoutes()) {
                "activation_codes/$code"
            } else {
                "activationCode/$code"
            }
        
        fun annotationFoldersRoute(folderUuid: String): String =
            "annotationFolders/$folderUuid"
        
        fun menuCategoryRoute(id: Long): String = "menu/categories/$id"
        
        fun libraryVersionsListRoute(documentId: Long, categoryId: Long): String =
            "library/versionsList/$documentId/$categoryId"
        
        /**
         * With the default root the page sits under the menu tab, so legalRoute(Privacy) gives
         * "menu/legal/privacy".
         */
        fun legalRoute(legal: LegalDocument, root: String = "menu"): String =
            "$root/legal/${legal.path}"
        
        fun legalWithTitleRoute(legal: LegalDocument, root: String, title: String): String =
            "$root/legal/${legal.path}?title=$title"
        
        /**
         * The URL is encoded so that its own "/", "?" and "&" can't split the route or add query
         * keys.
         */
        fun imageRoute(url: String): String = "media/image?url=${Uri.encode(url)}"
        
        fun videoRoute(url: String): String = "media/video?url=${Uri.encode(url)}"
        
        fun newsDetailsRoute(articleId: Long): String = "news_details/$articleId"
        
        fun pdfRoute(title: String, uri: Uri): String = "pdf?title=$title,uri=$uri"
        
        fun printShopRoute(documentId: Long): String = "printShop/$documentId"
        
        fun libraryCategoryDetailsRoute(categoryId: Long): String =
            "library/details/categories/$categoryId"
        
        fun libraryDetailsRoute(documentId: Long, versionId: Long): String =
            "library/details/$documentId?version=$versionId"
        
        fun libraryTocRoute(documentId: Long, versionId: Long): String =
            "library/details/toc/$documentId/$versionId"
        
        fun purchaseRoute(documentId: Long): String =
            "purchase/$documentId"
        
        fun readerAnnotationRoute(documentId: Long, versionId: Long, annotationUuid: String): String =
            "reader/$documentId/$versionId/content/annotation/$annotationUuid"
        
        fun readerContentRoute(documentId: Long, versionId: Long, currentPage: Int, tabIndex: Int): String =
            "reader/$documentId/$versionId/content?currentPage=$currentPage,tabIndex=$tabIndex"
        
        fun readerPageShareRoute(documentId: Long, versionId: Long, currentPage: Int): String =
            "reader/$documentId/$versionId/pageShare?currentPage=$currentPage"
        
        /**
         * Null options are dropped by withQuery. For example, (5, 7) gives "reader/5/7", and
         * currentPage = 3 gives "reader/5/7?currentPage=3".
         */
        fun readerWithOptionsRoute(
            documentId: Long,
            versionId: Long,
            currentPage: Int? = null,
            searchResultsNavigation: Boolean? = null,
        ): String =
            withQuery(
                "reader/$documentId/$versionId",
                mapOf(
                    "currentPage" to currentPage,
                    "searchResultsNavigation" to searchResultsNavigation,
                )
            )
        
        /**
         * restore is never null, so the query always has at least that key. For example, (5, 7, 2)
         * gives "reader/5/7/2/search?restore=false". The query text is encoded before it is added.
         */
        fun readerSearchRoute(
            documentId: Long,
            versionId: Long,
            currentPage: Int,
            restore: Boolean = false,
            query: String? = null,
        ): String =
            withQuery(
                "reader/$documentId/$versionId/$currentPage/search",
                mapOf(
                    "restore" to restore,
                    "query" to query?.let { Uri.encode(it) },
                )
            )
        
        // Appends the non-null parameters as "key=value" pairs joined by '&'
        private fun withQuery(base: String, params: Map<String, Any?>): String {
            val filteredParams = params.filterValues { it != null }
            if (filteredParams.isEmpty()) return base
            // The pairs keep their map insertion order, so {currentPage=3,
            // searchResultsNavigation=true} gives "currentPage=3&searchResultsNavigation=true".
            // Values are not encoded here, so callers must encode them first.
            val query = filteredParams.toList().joinToString("&") { "${it.first}=${it.second}" }
            return "$base?$query"
        }
        
        fun loginWebRoute(url: String): String = withQuery(
            "account/login/web",
            mapOf("url" to Uri.encode(url))
        )
        
        /**
         * This returns the pattern with the "{code}" placeholder. activationCodeRoute fills the
         * placeholder with a real code.
         */
        fun activationCodesRoute(): String = activationRoute
    }
    
    /**
     * path becomes the last segment of the routes built by legalRoute and legalWithTitleRoute.
     */
    sealed class LegalDocument(val path: String) {
        object TermsOfUse : LegalDocument("termsOfUse")
        object Privacy : LegalDocument("privacy")
        object Imprint : LegalDocument("imprint")
    }
    
    object Library :
        MainTab("library", R.drawable.ic_tabs_library_outline, R.drawable.ic_tabs_library_filled)
    
    object News : MainTab("news", R.drawable.ic_tabs_news_outline, R.drawable.ic_tabs_news_filled)
    
    object ActivationCodes :
        MainTab("activation_codes", R.drawable.ic_tabs_key_outline, R.drawable.ic_tabs_key_filled)
    
    object Account :
        MainTab("account", R.drawable.ic_tabs_account_outline, R.drawable.ic_tabs_account_filled)
    
    /**
     * The menu tab uses the same drawable for its outline and filled states.
     */
    object Menu : MainTab("menu", R.drawable.ic_tabs_menu, R.drawable.ic_tabs_menu)
    
}
