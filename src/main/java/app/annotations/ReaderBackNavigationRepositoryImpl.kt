package app.annotations

import app.lookup.domain.RateUsRepository
import app.lookup.domain.RateUsState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class ReaderBackNavigationRepositoryImpl(
    private val coroutineScope: CoroutineScope
) : RateUsRepository {

    /**
     * New entries are appended, and requestReview takes from the end, so the newest is shown
     * first.
     */
    private val entityQueue = MutableStateFlow<List<RateUsState>>(emptyList())
    private val currentEntityState = MutableStateFlow<RateUsState?>(null)
    /**
     * This is set only by markDismissed and read by current. It is kept apart from
     * currentEntityState.
     */
    private var currentEntity: RateUsState? = null
    private var autoCancelJob: Job? = null

    companion object {
        /**
         * 15 seconds.
         */
        private const val AUTO_CANCEL_DELAY_MS = 15000L
    }

    override fun observeHistory(): Flow<List<RateUsState>> =
        entityQueue

    override fun observeLatest(): Flow<RateUsState?> =
        currentEntityState

    override fun markShown(entity: RateUsState) {
        entityQueue.value = entityQueue.value.toMutableList().apply { add(entity) }
        restartAutoCancelJob()
    }

    override fun markDismissed(entity: RateUsState?) {
        currentEntity = entity
    }

    override fun requestReview() {
        val updatedList = entityQueue.value.toMutableList()
        // An empty queue changes nothing and leaves the timer running.
        val pending = updatedList.removeLastOrNull() ?: return
        entityQueue.value = updatedList
        currentEntityState.value = pending
        // Taking the last entry stops the timer. Otherwise the remaining entries get another full
        // delay.
        if (updatedList.isEmpty()) {
            autoCancelJob?.cancel()
        } else {
            restartAutoCancelJob()
        }
    }

    override fun reset() {
        currentEntityState.value = null
    }

    override fun recordLaunch() {
        // The auto-cancel timer also calls this when it fires.
        entityQueue.value = emptyList()
        autoCancelJob?.cancel()
    }

    override val current: RateUsState? get() = currentEntity

    // Clears the queued entries once no new entry arrived within the delay.
    private fun restartAutoCancelJob() {
        autoCancelJob?.cancel()
        autoCancelJob = coroutineScope.launch {
            delay(AUTO_CANCEL_DELAY_MS)
            recordLaunch()
        }
    }

}
