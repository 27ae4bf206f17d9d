package app.annotations

import app.lookup.domain.ReaderBackNavigationRepository
import app.lookup.domain.ReaderPosition
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class ReaderBackNavigationRepositoryImpl(
    private val coroutineScope: CoroutineScope
) : ReaderBackNavigationRepository {

    /**
     * New entries are appended, and goBack takes from the end, so the newest is shown
     * first.
     */
    private val entityQueue = MutableStateFlow<List<ReaderPosition>>(emptyList())
    private val currentEntityState = MutableStateFlow<ReaderPosition?>(null)
    /**
     * This is set only by setCurrent and read by current. It is kept apart from
     * currentEntityState.
     */
    private var currentEntity: ReaderPosition? = null
    private var autoCancelJob: Job? = null

    companion object {
        /**
         * 15 seconds.
         */
        private const val AUTO_CANCEL_DELAY_MS = 15000L
    }

    override fun observeHistory(): Flow<List<ReaderPosition>> =
        entityQueue

    override fun observeLatest(): Flow<ReaderPosition?> =
        currentEntityState

    override fun push(entity: ReaderPosition) {
        entityQueue.value = entityQueue.value.toMutableList().apply { add(entity) }
        restartAutoCancelJob()
    }

    override fun setCurrent(entity: ReaderPosition?) {
        currentEntity = entity
    }

    override fun goBack() {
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

    override fun clear() {
        // The auto-cancel timer also calls this when it fires.
        entityQueue.value = emptyList()
        autoCancelJob?.cancel()
    }

    override val current: ReaderPosition? get() = currentEntity

    // Clears the queued entries once no new entry arrived within the delay.
    private fun restartAutoCancelJob() {
        autoCancelJob?.cancel()
        autoCancelJob = coroutineScope.launch {
            delay(AUTO_CANCEL_DELAY_MS)
            clear()
        }
    }

}
