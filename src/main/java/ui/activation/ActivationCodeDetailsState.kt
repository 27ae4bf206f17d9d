/*
 * Immutable UI state for activation code details: loading and action flags, the loaded
 * installations and an optional pending event.
 */
package ui.activation

import de.peltetro.lookup.ui.main.activation_codes.ActivationCodesEvent
import app.model.Installation

data class ActivationCodeDetailsState(
    val isInstallationsLoading: Boolean = false,
    val isActionInProgress: Boolean = false,
    val installations: List<Installation> = listOf(),
    val event: ActivationCodesEvent? = null,
)
