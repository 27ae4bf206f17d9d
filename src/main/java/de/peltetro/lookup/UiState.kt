/*
 * Screen load state: idle, loading, success, or failure carrying an ApiError.
 */
package de.peltetro.lookup

import api.ApiError

sealed class UiState {
    object Idle : UiState()
    object Loading : UiState()
    object Success : UiState()
    data class Fail(val error: ApiError) : UiState()
}
