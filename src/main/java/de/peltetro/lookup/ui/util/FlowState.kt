package de.peltetro.lookup.ui.util

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

/**
 * The flow's latest value as state; null until it first emits.
 */
@Composable
fun <T> Flow<T>.observeAsState(): State<T?> = collectAsState(null)

/**
 * The state flow's value as state, while the screen is started.
 */
@Composable
fun <T> StateFlow<T>.unwrapState(): State<T> = collectAsStateWithLifecycle()
