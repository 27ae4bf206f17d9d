/*
 * Compose helpers that bind callbacks to the lifecycle owner and back dispatcher found in the
 * composition. Each registers an observer or callback inside a DisposableEffect and unregisters it
 * on dispose. rememberUpdatedState lets the registered object call the newest lambda without being
 * re-registered on every recomposition.
 */
package de.peltetro.lookup.ui.util

import androidx.activity.OnBackPressedDispatcher
import androidx.activity.compose.LocalOnBackPressedDispatcherOwner
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.launch

@Composable
fun OnLifecycleEvent(
    onEvent: (owner: LifecycleOwner, event: Lifecycle.Event) -> Unit,
) {
    val eventHandler = rememberUpdatedState(onEvent)
    val lifecycleOwner = rememberUpdatedState(LocalLifecycleOwner.current)

    // Keyed on the owner, so a new owner removes the old observer and adds a fresh one to the new
    // lifecycle.
    DisposableEffect(lifecycleOwner.value) {
        val lifecycle = lifecycleOwner.value.lifecycle
        val observer = EventObserver(eventHandler)
        lifecycle.addObserver(observer)

        onDispose {
            lifecycle.removeObserver(observer)
        }
    }
}

/** Runs [effect] when the caller leaves composition. */
@Composable
fun OnDispose(effect: () -> Unit) {
    DisposableEffect(Unit) {
        // The Unit key keeps the first effect captured; lambdas passed on later recompositions are
        // not used.
        onDispose { effect() }
    }
}

@Composable
fun OnBackgroundEvent(onBackground: () -> Unit) {
    val scope = rememberCoroutineScope()
    OnLifecycleEvent { _, event ->
        when (event) {
            // Only ON_STOP triggers; onBackground runs in this composition's scope, which is
            // cancelled when it leaves.
            Lifecycle.Event.ON_STOP -> scope.launch { onBackground() }
            else -> {}
        }
    }
}

@Composable
fun BackPressHandler(
    dispatcher: OnBackPressedDispatcher? = LocalOnBackPressedDispatcherOwner.current?.onBackPressedDispatcher,
    onBackPressed: () -> Unit,
) {
    val currentOnBackPressed = rememberUpdatedState(onBackPressed)

    // Created once; it reads the action through the state, so new lambdas need no new callback.
    val backCallback = remember {
        BackPressCallback(currentOnBackPressed)
    }

    DisposableEffect(dispatcher) {
        // A null dispatcher registers nothing, and removing the callback on dispose then does
        // nothing.
        dispatcher?.addCallback(backCallback)

        BackPressDisposable(backCallback)
    }
}

// Reads the latest back-press action held by the state.
internal fun asBackPressAction(state: State<() -> Unit>): () -> Unit {
    return state.value
}
