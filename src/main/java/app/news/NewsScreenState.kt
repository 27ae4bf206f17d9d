package app.news

import app.error.ApiError

/**
 * Every field defaults to idle, not refreshing and without an error.
 */
data class NewsScreenState(
    val isLoading: Boolean = false,
    val isRefreshing: Boolean = false,
    val error: ApiError? = null,
) {
}
