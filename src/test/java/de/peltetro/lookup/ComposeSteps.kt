package de.peltetro.lookup

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.printToString
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStore
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController

/*
 * Steps the UI tests share: tapping a node and waiting for the app to show something.
 */

/**
 * Runs the node's click action; the bottom tab bar lies over the lowest part of the screen, where
 * a touch would land on a tab.
 */
fun SemanticsNodeInteraction.tap() = performSemanticsAction(SemanticsActions.OnClick)

/**
 * Lets the main looper run (Robolectric runs it only while idling) until [condition] holds, and
 * prints the screen's tree when it never does.
 */
fun AndroidComposeTestRule<*, *>.idleUntil(timeout: Long = 20_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeout
    while (true) {
        waitForIdle()
        if (condition()) return
        if (System.currentTimeMillis() >= end) {
            println(onAllNodes(isRoot()).printToString(Int.MAX_VALUE))
            error("condition not met in $timeout ms")
        }
        Thread.sleep(50)
    }
}

/** Waits until a node with [text] is shown, or with [shown] false, until none is. */
fun AndroidComposeTestRule<*, *>.waitForText(text: String, shown: Boolean = true, substring: Boolean = false) =
    idleUntil { onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty() == shown }

/** Waits until a node described as [description] is shown. */
fun AndroidComposeTestRule<*, *>.waitForDescription(description: String) =
    idleUntil { onAllNodesWithContentDescription(description).fetchSemanticsNodes().isNotEmpty() }

/** Presses the system back button. */
fun AndroidComposeTestRule<*, out ComponentActivity>.back() =
    runOnUiThread { activity.onBackPressedDispatcher.onBackPressed() }

/**
 * Shows the app's navigation graph on its own, from an empty start, so that a test can open a
 * route the way a screen would; returns the graph's controller.
 */
fun AndroidComposeTestRule<*, out ComponentActivity>.showAppGraph(): NavHostController {
    lateinit var navController: NavHostController
    activity.setContent {
        navController = rememberNavController()
        val graph = NavHostContent(Modifier, navController, 0, mutableStateOf(false))
        NavHost(navController, startDestination = "start") {
            graph(this)
            composable("start") {}
        }
    }
    waitForIdle()
    return navController
}

/** The view models of the navigation graph's entries, from the store the graph keeps for them. */
@Suppress("UNCHECKED_CAST", "RestrictedApi")
fun navViewModels(activity: ComponentActivity): List<ViewModel> {
    val activityStore = activity.viewModelStore
    val navModel = activityStore.keys().mapNotNull { activityStore[it] }
        .first { it.javaClass.name == "androidx.navigation.NavControllerViewModel" }
    val stores = navModel.javaClass.getDeclaredField("viewModelStores")
        .apply { isAccessible = true }.get(navModel) as Map<String, ViewModelStore>
    return stores.values.flatMap { store -> store.keys().mapNotNull { store[it] } }
}
