/*
 * Tracks how long the activation for the viewed document version has left and renews it through
 * the repository before it lapses. onReadingStarted runs a once-per-second loop, but only for
 * documents marked concurrentOnly. Each tick recomputes the remaining time from the repository's
 * stored time and moves a small state machine over reading state and renewal status. These three
 * flows are combined into uiState, which the view model scope collects eagerly. onReadingStopped
 * cancels the loop.
 */
package app.reader.annotation

import androidx.lifecycle.viewModelScope
import app.lookup.domain.InstallationRepository
import api.ApiError
import result.Result
import de.peltetro.lookup.ui.reader.ReaderViewModel
import kotlin.math.max
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class ConcurrentReadingController(
    private val viewModel: ReaderViewModel,
    private val activationCodesRepository: InstallationRepository,
) {
    companion object

    /**
     * Emits null when the repository has no entry for this version; onTimerTick then treats the
     * expiry as 0, so the remaining time goes negative.
     */
    private val expiryDate = activationCodesRepository.observeUpdateTimes().map { it[viewModel.versionId] }
    private val remainingMillis = MutableStateFlow(0L)
    private val readingState = MutableStateFlow(ReadingState.NONE)
    private val extendStatus = MutableStateFlow<ExtendStatus>(ExtendStatus.Ready)

    /**
     * A failed renewal takes priority over every reading state.
     */
    val uiState = combine(remainingMillis, readingState, extendStatus) { remainingMillis, readingState, extendStatus ->
        when (extendStatus) {
            is ExtendStatus.Fail -> UiState.FailedToExtend(error = extendStatus.error)
            else -> {
                when (readingState) {
                    ReadingState.NONE, ReadingState.ACTIVE -> UiState.Idle
                    ReadingState.NONE_REPORTED -> {
                        // For example, 15_999 ms gives 15 seconds, and a negative value gives 0.
                        val remainingSeconds = max(0L, remainingMillis / 1_000).toInt()

                        // The countdown stays visible at 0 while a renewal request is still in
                        // flight.
                        if (remainingSeconds <= 0 && extendStatus != ExtendStatus.Requesting) UiState.Hidden
                        else UiState.Expiring(secondsLeft = remainingSeconds)
                    }
                }
            }
        }
    }.stateIn(viewModel.viewModelScope, SharingStarted.Eagerly, UiState.Idle)

    private suspend fun onTimerTick() {
        remainingMillis.value = (expiryDate.first()?.time ?: 0L) - System.currentTimeMillis()
        // Only act once the activation is about to expire
        if (remainingMillis.value > 16_000) return
        // Inside the 16-second window, NONE moves to NONE_REPORTED so the countdown shows, while
        // ACTIVE renews at most once per pending request.
        when (readingState.value) {
            ReadingState.NONE -> {
                readingState.value = ReadingState.NONE_REPORTED
            }
            ReadingState.ACTIVE -> {
                if (extendStatus.value == ExtendStatus.Ready) {
                    requestConcurrentReading()
                }
            }
            ReadingState.NONE_REPORTED -> {
                // Nothing to do here.
            }
        }
    }

    /**
     * Requesting is set first so ticks during the call start no second request. After a failure
     * the status is no longer Ready, so ticks stop retrying automatically.
     */
    private suspend fun requestConcurrentReading(): Result<Unit> {
        extendStatus.value = ExtendStatus.Requesting

        val result = activationCodesRepository.markRead(viewModel.versionId)
        if (result is Result.Success) {
            readingState.value = ReadingState.NONE
            extendStatus.value = ExtendStatus.Ready
        }
        if (result is Result.Failure) {
            extendStatus.value = ExtendStatus.Fail(result.error)
        }

        return result
    }

    fun markActive() {
        // Only NONE can become ACTIVE; once the countdown is shown, marking active no longer
        // triggers automatic renewal.
        if (readingState.value == ReadingState.NONE) {
            readingState.value = ReadingState.ACTIVE
        }
    }

    fun launchConcurrentReadingRequest() {
        viewModel.viewModelScope.launch { requestConcurrentReading() }
    }

    private var timerJob: Job? = null
    fun onReadingStarted() {
        // Cancelling first keeps at most one loop running.
        timerJob?.cancel()
        timerJob = viewModel.viewModelScope.launch {
            val isConcurrentRequired = viewModel
                .documentsRepository
                .observeDocument(viewModel.versionId)
                .first()
                ?.concurrentOnly == true

            if (!isConcurrentRequired) return@launch

            // remainingMillis starts at 0, so the first start in state NONE requests renewal
            // before any tick runs; a failure ends the loop.
            if (readingState.value == ReadingState.NONE && remainingMillis.value <= 0) {
                val result = requestConcurrentReading()
                if (result is Result.Failure) return@launch
            }

            // Runs until onReadingStopped cancels the job or the view model scope ends.
            while (true) {
                onTimerTick()
                delay(1_000)
            }
        }
    }

    fun onReadingStopped() {
        timerJob?.cancel()
        timerJob = null
    }

    sealed class UiState {
        object Hidden : UiState()
        object Idle : UiState()
        data class Expiring(val secondsLeft: Int) : UiState()
        data class FailedToExtend(val error: ApiError) : UiState()
    }

    sealed class ExtendStatus {
        object Ready : ExtendStatus()
        object Requesting : ExtendStatus()
        data class Fail(val error: ApiError) : ExtendStatus()
    }

    enum class ReadingState { NONE, NONE_REPORTED, ACTIVE }
}
