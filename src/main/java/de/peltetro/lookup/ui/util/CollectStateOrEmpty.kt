package de.peltetro.lookup.ui.util

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import kotlinx.coroutines.flow.Flow

/**
 * The flow's latest value as Compose state, [initial] until it emits.
 */
@Composable
fun <T> Flow<T>.collectAsStateOrEmpty(initial: T): State<T> = collectAsState(initial)
