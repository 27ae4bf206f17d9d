package de.peltetro.lookup.ui.main.activation_codes

import api.ApiError

/**
 * A sealed class is a restricted class hierarchy used to represent a fixed set of possible states or outcomes.
 *
 * Because the set of subclasses is known at compile time, the compiler can provide exhaustive
 * `when` expressions, ensuring that all possible cases are handled.
 */
sealed class ActivationCodesEvent {

    /**
     * Indicates that the PAK with the given [code] is bound to another reader.
     *
     * @param code The affected PAK code.
     * @param readers The readers the PAK is bound to.
     */
    data class PakIsBoundToAnotherReader(val code: String, val readers: List<String>) : ActivationCodesEvent()

    /**
     * Represents an activation error.
     *
     * @param error The error object.
     */
    data class ErrorEvent(val error: ApiError) : ActivationCodesEvent()

    /**
     * Indicates that a PAK has been successfully activated.
     */
    object ActivationSucceeded : ActivationCodesEvent()

    /**
     * Default idle state.
     *
     * Represents the absence of any active event.
     */
    object ActivationCodesIdle : ActivationCodesEvent()

}
