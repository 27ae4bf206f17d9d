package app.model

/**
 * The decrypted bytes of a page file with the links of the page.
 */
class PageDataResult(
    val bytes: ByteArray,
    val links: List<PageLink>
)
