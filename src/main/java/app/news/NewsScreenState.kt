/*
 * Immutable news screen state: loading, refreshing and an optional API error.
 */
package app.news

import api.ApiError

data class NewsScreenState(
    val isLoading: Boolean = false,
    val isRefreshing: Boolean = false,
    val error: ApiError? = null,
) {
}
