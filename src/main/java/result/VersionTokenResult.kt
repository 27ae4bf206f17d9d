/*
 * Holds one token string that is serialized under a fixed serial name.
 */
package result

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("de.peltetro.lookup.data.model.remote.result.VersionTokenResult")
data class VersionTokenResult(
    val token: String,
)
