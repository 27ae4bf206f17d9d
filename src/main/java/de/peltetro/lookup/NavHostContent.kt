/*
 * Builds the whole navigation graph. An instance is a (NavGraphBuilder) -> Unit, so it can be
 * handed to a navigation host as the builder, and invoke registers every route with its arguments
 * and screen. Destinations are added in three ways: addComposableRoute wraps a screen in a Box
 * that carries the shared modifier, adaptiveDialogScreen hands its content a modifier of its own,
 * and most plain composable calls pass the shared modifier straight to the screen. The account
 * routes sit in a nested graph whose start screen follows isLoggedIn at the moment invoke runs.
 * Screens read their arguments from the back stack entry, so each route's placeholders and
 * defaults are the contract with those screens.
 */
package de.peltetro.lookup

import android.net.Uri
import de.peltetro.lookup.ui.reader.ReaderScreen
import de.peltetro.lookup.ui.reader.content.ContentScreen
import de.peltetro.lookup.ui.reader.media.video.VideoPlayer
import de.peltetro.lookup.ui.reader.page_share.PageShareScreen
import de.peltetro.lookup.ui.reader.printshop.PrintShopScreen
import web.WebScreen
import weblink.WebLinkScreen
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import androidx.navigation.navigation
import app.news.NewsScreen
import de.peltetro.lookup.ui.main.menu.about.AboutScreen
import de.peltetro.lookup.ui.main.menu.language.LanguagesScreen
import de.peltetro.lookup.ui.main.menu.legal.LegalListScreen
import de.peltetro.lookup.ui.main.menu.legal.LegalScreen
import de.peltetro.lookup.ui.main.menu.theme.ThemesScreen
import de.peltetro.lookup.ui.main.news.details.NewsDetailsScreen
import de.peltetro.lookup.ui.main.purchase.PurchaseScreen
import menu.MenuScreen
import search.SearchHelpScreen
import search.SearchScreen
import de.peltetro.lookup.ui.main.activation_codes.ActivationCodeDetailsScreen
import de.peltetro.lookup.ui.main.activation_codes.ActivationCodesScreen
import app.annotations.NavigationMode
import de.peltetro.lookup.ui.main.account.account.AccountScreen
import de.peltetro.lookup.ui.main.account.login.LoginScreen
import de.peltetro.lookup.ui.main.account.login.weka.WekaLoginScreen
import de.peltetro.lookup.ui.main.account.login.weka.WekaWebScreen
import de.peltetro.lookup.ui.main.account.password.ChangePasswordScreen
import de.peltetro.lookup.ui.main.account.signup.SignUpScreen
import de.peltetro.lookup.ui.reader.content.tabs.annotations.share_folder.AnnotationFolderShareScreen

/**
 * Every constructor value is fixed for the lifetime of the instance. The same navController and
 * currentBackStackEntryIndex go to each screen, so a changed index only reaches the screens
 * through a new instance.
 */
internal class NavHostContent(
    private val modifier: Modifier,
    private val navController: NavHostController,
    private val currentBackStackEntryIndex: Int,
    private val isLoggedIn: State<Boolean>,
) : (NavGraphBuilder) -> Unit {
    /**
     * Each call registers the full set of destinations on the given builder, and it picks the
     * account start destination during that same call.
     */
    override fun invoke(builder: NavGraphBuilder) {
        // graph is just another name for builder, so every registration lands in the
        // NavGraphBuilder passed in.
        val graph = builder
        // Library search has no arguments. The call passes SearchScreen no modifier, so the Box
        // from addComposableRoute applies it.
        graph.addComposableRoute(
            route = "library/search",
            modifier = modifier,
        ) { backStackEntry ->
            SearchScreen(
                navController = navController
            )
        }
        graph.addComposableRoute(
            route = "library/search_help",
            modifier = modifier,
        ) {
            // inDocument false belongs to the library route. The reader route below registers the
            // same screen with true.
            SearchHelpScreen(
                navController = navController,
                inDocument = false,
            )
        }
        // Document id, version id and current page are path segments and must be present; restore
        // and query are optional query parameters. For reader/5/7/12/search the screen gets
        // restore false and a null query, while reader/5/7/12/search?restore=true&query=tax sets
        // both.
        graph.adaptiveDialogScreen(
            route = "reader/{document_id}/{version_id}/{currentPage}/search?restore={restore}&query={query}",
            arguments = listOf(
                navArgument("document_id") { type = NavType.LongType },
                navArgument("version_id") { type = NavType.LongType },
                navArgument("currentPage") { type = NavType.IntType },
                navArgument("restore") { type = NavType.BoolType; defaultValue = false },
                navArgument("query") { nullable = true },
            ),
            modifier = modifier,
        ) {
            // Here the dialog's own modifier is passed in, not the shared one.
            SearchScreen(modifier = it, navController = navController)
        }
        graph.addComposableRoute(
            route = "reader/search_help",
            modifier = modifier,
        ) {
            SearchHelpScreen(navController = navController, inDocument = true)
        }
        // Library tab root. Like the other NavBackStackEntry extension screens, it gets the entry
        // as receiver plus the shared back-stack index.
        graph.composable(route = MainTab.Library.route) {
            it.LibraryTabScreen(
                modifier = modifier,
                navController = navController,
                currentBackStackEntryIndex = currentBackStackEntryIndex,
            )
        }
        // Filters and their categories are separate argument-free destinations, each with its own
        // back stack entry as receiver.
        graph.composable(route = "library/filters") {
            it.FiltersScreen(
                modifier = modifier,
                navController = navController,
                currentBackStackEntryIndex = currentBackStackEntryIndex,
            )
        }
        graph.composable(route = "library/filters/categories") {
            it.FilterCategoriesScreen(
                modifier = modifier,
                navController = navController,
                currentBackStackEntryIndex = currentBackStackEntryIndex,
            )
        }
        graph.composable(
            route = "library/downloads",
        ) {
            it.DownloadsScreen(
                modifier = modifier,
                navController = navController,
                currentBackStackEntryIndex = currentBackStackEntryIndex,
            )
        }
        // Both ids are required path segments, so the versions list only opens for a concrete
        // version. The details route below makes the version optional instead.
        graph.composable(
            route = "library/versionsList/{document_id}/{version_id}",
            arguments = listOf(
                navArgument("document_id") { type = NavType.LongType },
                navArgument("version_id") { type = NavType.LongType },
            )
        ) { backStackEntry ->
            backStackEntry.VersionsListRoute(
                modifier = modifier,
                navController = navController,
                currentBackStackEntryIndex = currentBackStackEntryIndex
            )
        }
        // version_id is a Long like the other ids; -1 is what the screen gets when ?version is
        // left off.
        graph.composable(
            route = "library/details/{document_id}?version={version_id}",
            arguments = listOf(
                navArgument("document_id") { type = NavType.LongType },
                navArgument("version_id") { type = NavType.LongType; defaultValue = -1L },
            )
        ) { backStackEntry ->
            backStackEntry.DocumentDetailsRoute(
                modifier = modifier,
                navController = navController,
                currentBackStackEntryIndex = currentBackStackEntryIndex,
            )
        }
        // library/details/toc/5/7 opens the table of contents of version 7 of document 5, with
        // both ids parsed as Long.
        graph.composable(
            route = "library/details/toc/{document_id}/{version_id}",
            arguments = listOf(
                navArgument("document_id") { type = NavType.LongType },
                navArgument("version_id") { type = NavType.LongType },
            )
        ) {
            it.TableOfContentsRoute(
                modifier = modifier,
                navController = navController,
                currentBackStackEntryIndex = currentBackStackEntryIndex,
            )
        }
        // Only the document id is needed to list that document's categories.
        graph.composable(
            route = "library/details/categories/{document_id}",
            arguments = listOf(
                navArgument("document_id") { type = NavType.LongType }
            ),
        ) { backStackEntry ->
            backStackEntry.DocumentCategoriesRoute(
                modifier = modifier,
                navController = navController,
                currentBackStackEntryIndex = currentBackStackEntryIndex,
            )
        }
        // The same CreateCategoryRoute screen is registered again as menu/categories/create, so it
        // can be reached under both the library and the menu paths.
        graph.composable("library/details/categories/create") {
            it.CreateCategoryRoute(
                modifier = modifier,
                navController = navController,
                currentBackStackEntryIndex = currentBackStackEntryIndex,
            )
        }
        // Arguments are passed by position here: the route from MainTab.activationCodesRoute(),
        // one String argument named code, and the shared modifier.
        graph.adaptiveDialogScreen(
            MainTab.activationCodesRoute(),
            listOf(navArgument("code") { type = NavType.StringType }),
            modifier,
        ) {
            ActivationCodeDetailsScreen(modifier = it, navController = navController)
        }
        // reader/5/7 opens the reader with currentPage -1 and searchResultsNavigation false.
        // reader/5/7?currentPage=12&searchResultsNavigation=true sets both values explicitly.
        graph.composable(
            route = "reader/{document_id}/{version_id}?currentPage={currentPage}&searchResultsNavigation={searchResultsNavigation}",
            arguments = listOf(
                navArgument("document_id") { type = NavType.LongType },
                navArgument("version_id") { type = NavType.LongType },
                navArgument("currentPage") { type = NavType.IntType; defaultValue = -1 },
                navArgument("searchResultsNavigation") { type = NavType.BoolType; defaultValue = false },
            ),
        ) {
            ReaderScreen(navController = navController)
        }
        // Without query values, the content screen gets currentPage -1 and tabIndex 1.
        graph.composable(
            route = "reader/{document_id}/{version_id}/content?currentPage={currentPage},tabIndex={tabIndex}",
            arguments = listOf(
                navArgument("document_id") { type = NavType.LongType },
                navArgument("version_id") { type = NavType.LongType },
                navArgument("currentPage") { type = NavType.IntType; defaultValue = -1 },
                navArgument("tabIndex") { type = NavType.IntType; defaultValue = 1 },
            ),
        ) {
            ContentScreen(navController = navController)
        }
        // All three path arguments are required, with no defaults.
        graph.composable(
            route = "reader/{document_id}/{version_id}/content/annotation/{annotation_uuid}",
            arguments = listOf(
                navArgument("document_id") { type = NavType.LongType },
                navArgument("version_id") { type = NavType.LongType },
                navArgument("annotation_uuid") { type = NavType.StringType },
            ),
        ) {
            it.ReaderAnnotationRoute(navController = navController)
        }
        // currentPage sets a default but no type. The Navigation library infers the type from the
        // default value, so it is an Int here, and it is -1 when left out.
        graph.adaptiveDialogScreen(
            route = "reader/{document_id}/{version_id}/pageShare?currentPage={currentPage}",
            arguments = listOf(
                navArgument("document_id") { type = NavType.LongType },
                navArgument("version_id") { type = NavType.LongType },
                navArgument("currentPage") { defaultValue = -1 },
            ),
            modifier = modifier,
        ) {
            PageShareScreen(modifier = it, navController = navController)
        }
        // Only title has a default, the empty string; uri is declared as a String and is turned
        // into a Uri below.
        graph.composable(
            route = "pdf?title={title},uri={uri}",
            arguments = listOf(
                navArgument("title") { type = NavType.StringType; defaultValue = "" },
                navArgument("uri") { type = NavType.StringType },
            ),
        ) {
            val arguments = it.arguments
            // Each lookup falls back on its own, so WebLinkScreen always gets non-null values: a
            // missing title becomes an empty string, and a missing uri becomes Uri.EMPTY instead
            // of being parsed.
            WebLinkScreen(arguments?.getString("title") ?: "", arguments?.getString("uri")?.let(Uri::parse) ?: Uri.EMPTY, navController)
        }
        // annotation_folder_uuid has no navArgument entry, so it is passed on as a String path
        // segment.
        graph.addComposableRoute(
            route = "annotationFolders/{annotation_folder_uuid}",
            modifier = modifier,
        ) {
            AnnotationFolderShareScreen(modifier = Modifier, navController = navController)
        }
        // No arguments. This destination is outside the Box wrapper and the call passes no
        // modifier, so the shared modifier isn't applied to the panel.
        graph.composable(
            route = "annotationFilters",
        ) {
            panel.PanelScreen.Screen(navController = navController)
        }
        // Print shop and purchase both show as dialogs keyed only by a Long version_id, for
        // example printShop/7 or purchase/7.
        graph.adaptiveDialogScreen(
            route = "printShop/{version_id}",
            arguments = listOf(navArgument("version_id") { type = NavType.LongType }),
            modifier = modifier,
        ) {
            PrintShopScreen(modifier = it, navController = navController)
        }
        graph.adaptiveDialogScreen(
            route = "purchase/{version_id}",
            arguments = listOf(navArgument("version_id") { type = NavType.LongType }),
            modifier = modifier,
        ) {
            PurchaseScreen(modifier = it, navController = navController)
        }
        // Tab roots for activation codes, news and menu take their routes from MainTab instead of
        // literals.
        graph.composable(route = MainTab.ActivationCodes.route) {
            ActivationCodesScreen(modifier = modifier, navController = navController)
        }
        graph.composable(route = MainTab.News.route) {
            NewsScreen(modifier = modifier, navController = navController)
        }
        // news_details/4 opens news item 4, with id declared as Long.
        graph.composable(
            route = "news_details/{id}",
            arguments = listOf(navArgument("id") { type = NavType.LongType }),
        ) {
            NewsDetailsScreen(modifier = modifier, navController = navController)
        }
        graph.composable(route = MainTab.Menu.route) {
            MenuScreen(modifier = modifier, navController = navController)
        }
        graph.composable("menu/languages") {
            LanguagesScreen(modifier = modifier, navController = navController)
        }
        // The category list takes no arguments, while the route below opens a single category by
        // its Long id, for example menu/categories/7.
        graph.composable("menu/categories") {
            it.CategoriesRoute(
                modifier = modifier,
                navController = navController,
                currentBackStackEntryIndex = currentBackStackEntryIndex,
            )
        }
        graph.composable(
            route = "menu/categories/{id}",
            arguments = listOf(navArgument("id") { type = NavType.LongType }),
        ) {
            it.CategoryRoute(
                modifier = modifier,
                navController = navController,
                currentBackStackEntryIndex = currentBackStackEntryIndex,
            )
        }
        graph.composable("menu/categories/create") {
            it.CreateCategoryRoute(
                modifier = modifier,
                navController = navController,
                currentBackStackEntryIndex = currentBackStackEntryIndex,
            )
        }
        graph.composable("menu/theme") {
            ThemesScreen(modifier = modifier, navController = navController)
        }
        // The download manager is another NavBackStackEntry extension screen that gets the shared
        // back-stack index.
        graph.composable("menu/downloadManager") {
            it.DownloadManagerRoute(
                modifier = modifier,
                navController = navController,
                currentBackStackEntryIndex = currentBackStackEntryIndex,
            )
        }
        graph.composable("menu/legal") {
            LegalListScreen(modifier = modifier, navController = navController)
        }
        // title is left out by MainTab.legalRoute; the screen then names the document itself.
        graph.composable(
            "menu/legal/{legal}?title={title}",
            arguments = listOf(navArgument("title") { nullable = true }),
        ) {
            LegalScreen(modifier = modifier, navController = navController)
        }
        graph.composable("menu/about") {
            AboutScreen(modifier = modifier, navController = navController)
        }
        // The account graph starts at the account screen when logged in, otherwise at the login screen
        val startDestination = if (isLoggedIn.value) "account/account" else "account/login"
        // Navigating to the route account enters this nested graph at startDestination. The inner
        // routes can also be targeted directly by their own names.
        graph.navigation(startDestination = startDestination, route = "account") {
            composable("account/account") {
                AccountScreen(modifier = modifier, navController = navController)
            }
            // Change password sits under the account screen's path and takes no arguments.
            composable("account/account/changePassword") {
                ChangePasswordScreen(modifier = modifier, navController = navController)
            }
            composable("account/login") {
                // WEKA mode gets the external login screen; every other mode the e-mail login.
                if (AppConfig.navigationMode == NavigationMode.WEKA) {
                    WekaLoginScreen(modifier = modifier, navController = navController)
                } else {
                    LoginScreen(modifier = modifier, navController = navController)
                }
            }
            composable("account/login/web?url={url}") { backStackEntry ->
                // A missing url falls back to about:blank, so the screen never gets a null url.
                WekaWebScreen(
                    modifier = modifier,
                    navController = navController,
                    url = backStackEntry.arguments?.getString("url") ?: "about:blank",
                )
            }
            // Sign-up is part of the account graph whatever the login state.
            composable("account/signup") {
                SignUpScreen(modifier = modifier, navController = navController)
            }
            // This is the same LegalScreen and the same legal and title arguments as
            // menu/legal/{legal}, registered again so that this destination belongs to the account
            // graph.
            composable(
                "account/legal/{legal}?title={title}",
                arguments = listOf(navArgument("title") { nullable = true }),
            ) { backStackEntry ->
                LegalScreen(modifier = modifier, navController = navController)
            }
        }
        // url is declared as a non-nullable String with no default. The screen gets it unparsed as
        // a String, unlike the pdf route, which parses its uri.
        graph.composable("media/image?url={url}", listOf(navArgument("url") { type = NavType.StringType })) {
            WebScreen(modifier, navController, it.arguments!!.getString("url")!!)
        }
        // Argument handling matches the image route, with VideoPlayer as the screen.
        graph.composable("media/video?url={url}", listOf(navArgument("url") { type = NavType.StringType })) {
            VideoPlayer(modifier, navController, it.arguments!!.getString("url")!!)
        }
    }
}

/**
 * Registers [route] as a full-screen destination whose content is laid out in [modifier].
 */
internal fun NavGraphBuilder.addComposableRoute(
    route: String,
    modifier: Modifier,
    content: @Composable (NavBackStackEntry) -> Unit,
) {
    // The entry is passed through to content unchanged. The Box applies the modifier around
    // screens whose calls take none, such as the library search screens.
    composable(route) { Box(modifier) { content(it) } }
}
