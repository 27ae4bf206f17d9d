package app.storage

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/**
 * Runs [action] for every item of [items] at the same time on the IO dispatcher and returns when
 * all have finished. An exception thrown by one action cancels the others and is rethrown.
 */
suspend fun <T> forEachParallel(items: List<T>, action: suspend (T) -> Unit) {
    coroutineScope {
        for (item in items) {
            launch(Dispatchers.IO) { action(item) }
        }
    }
}
