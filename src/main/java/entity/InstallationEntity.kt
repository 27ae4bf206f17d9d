/*
 * Converts between the stored activation-code row and the PakState the app works with. The error
 * is stored as a plain string: toState wraps it in an ApiError.ErrorCode, and fromState keeps only
 * that code's string.
 */
package entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import api.ApiError
import app.model.PakState

/**
 * One activation code (pak) and its state, row of table installations keyed by the code (skey).
 * error is the server's error code, if any.
 */
@Entity(tableName = "installations")
data class InstallationEntity(
    @PrimaryKey @ColumnInfo(name = "skey") val code: String,
    val password: String?,
    val isActivated: Boolean,
    val isReader: Boolean,
    val isBlocked: Boolean,
    val isValid: Boolean,
    val error: String?,
) {
    /**
     * A null error column gives a null error; any other string is wrapped unchanged as an
     * ErrorCode.
     */
    fun toState(): PakState =
        PakState(
            code = code,
            password = password,
            isActivated = isActivated,
            isReader = isReader,
            isBlocked = isBlocked,
            isValid = isValid,
            error = error?.let { ApiError.ErrorCode(it) },
        )

    companion object {
        // state.code becomes the skey primary key, so each code has at most one row.
        fun fromState(state: PakState): InstallationEntity =
            InstallationEntity(
                code = state.code,
                password = state.password,
                isActivated = state.isActivated,
                isReader = state.isReader,
                isBlocked = state.isBlocked,
                isValid = state.isValid,
                error = state.error?.code,
            )
    }
}
