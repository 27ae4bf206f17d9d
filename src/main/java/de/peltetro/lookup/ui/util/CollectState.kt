package de.peltetro.lookup.ui.util

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.lifecycle.compose.collectAsStateWithLifecycle as collectWithLifecycle
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import androidx.compose.runtime.collectAsState as composeCollectAsState

/**
 * The flow's value as Compose state.
 */
@Composable
fun <T> StateFlow<T>.collectState(): State<T> = composeCollectAsState()

/** The flow's value as Compose state. */
@Composable
@JvmName("collectStateOf")
fun <T> collectState(flow: StateFlow<T>): State<T> = flow.composeCollectAsState()

/** The flow's value as Compose state. */
@Composable
fun <T> StateFlow<T>.collectAsState(): State<T> = composeCollectAsState()

/** The flow's latest value as Compose state, null until it emits. */
@Composable
fun <T> collectAsState(flow: Flow<T>): State<T?> = flow.composeCollectAsState(null)

/** The flow's value as Compose state, collected only while the lifecycle is at least STARTED. */
@Composable
fun <T> StateFlow<T>.collectAsLifecycleState(): State<T> = collectWithLifecycle()

/** The flow's value as Compose state, collected only while the lifecycle is at least STARTED. */
@Composable
fun <T> StateFlow<T>.collectAsStateLifecycleAware(): State<T> = collectWithLifecycle()
