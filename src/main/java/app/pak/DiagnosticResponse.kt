package app.pak

import kotlinx.serialization.Serializable

/**
 * One item per diagnosed code; message is an error code such as `pak.is.blocked` or
 * `pak.reconnection.or.relogin`.
 */
@Serializable
data class DiagnosticResponse(
    val items: List<Item>,
) {
    /**
     * The diagnosis of one code.
     */
    @Serializable
    data class Item(
        val code: String? = null,
        val message: String? = null,
    )
}
