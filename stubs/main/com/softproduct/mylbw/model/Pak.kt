// Stand-in for the old client's SDK (com.softproduct.mylbw can't be had): an activation code (pak),
// read from a plain JSON form of the old database.
package com.softproduct.mylbw.model

import kotlinx.serialization.Serializable

/**
 * An activation code (login) and its state; error is the server's error code, if any.
 */
@Serializable
data class Pak(
    val login: String,
    val password: String? = null,
    val isActivated: Boolean = false,
    val isValid: Boolean = false,
    val isBlocked: Boolean = false,
    val isReader: Boolean = false,
    val error: String? = null
)
