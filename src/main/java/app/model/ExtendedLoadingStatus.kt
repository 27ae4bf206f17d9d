/*
 * Models a loading state as a closed set of cases: one error case carrying an ApiError and five
 * stateless cases. Each case has a fixed kotlinx.serialization type name, so renaming a class
 * leaves the encoded form unchanged.
 */
package app.model

import api.ApiError
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("de.peltetro.lookup.domain.model.ExtendedLoadingStatus")
sealed class ExtendedLoadingStatus {

    @Serializable
    @SerialName("Error")
    data class ErrorStatus(val error: ApiError) : ExtendedLoadingStatus() {
        /**
         * Prints as Error(...) instead of the generated ErrorStatus(...), which matches the serial
         * name.
         */
        override fun toString(): String = "Error(error=$error)"
    }

    @Serializable
    @SerialName("Queued")
    object QueuedStatus : ExtendedLoadingStatus()

    @Serializable
    @SerialName("InProgress")
    object InProgressStatus : ExtendedLoadingStatus()

    @Serializable
    @SerialName("Paused")
    object PausedStatus : ExtendedLoadingStatus()

    @Serializable
    @SerialName("Loaded")
    object LoadedStatus : ExtendedLoadingStatus()

    @Serializable
    @SerialName("None")
    object NoneStatus : ExtendedLoadingStatus()
}
