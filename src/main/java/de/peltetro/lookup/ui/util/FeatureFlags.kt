package de.peltetro.lookup.ui.util

/**
 * Switches between behaviours of the app that are decided when it is built.
 */
object FeatureFlags {

    /**
     * Whether the activation code details use the route under the activation codes tab
     * ("activation_codes/{code}") rather than the old one ("activationCode/{code}").
     */
    fun useNewRoutes(): Boolean = true
}
