package shop

/**
 * The address of the print shop's landing page for one version, as the server gives it.
 */
data class LandingPageUrl(val url: String?)
