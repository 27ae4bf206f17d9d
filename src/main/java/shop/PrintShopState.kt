package shop

import api.ApiError
import app.model.DocumentItem

/**
 * What the print shop screen shows: the version, its formatted print price, and the landing page
 * once it has been asked for.
 */
data class PrintShopState(
    val document: DocumentItem? = null,
    val price: String? = null,
    val isLoading: Boolean = false,
    val error: ApiError? = null,
    val landingPage: LandingPageUrl? = null,
    val isLandingPageLoading: Boolean = false,
)
