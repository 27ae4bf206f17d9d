package app.lookup.domain

import kotlinx.coroutines.flow.Flow

interface RateUsRepository {
    fun observeLatest(): Flow<RateUsState?>
    fun observeHistory(): Flow<List<RateUsState>>
    /**
     * Reads the current state without suspending; callers must handle null.
     */
    val current: RateUsState?
    fun recordLaunch()
    fun markShown(state: RateUsState)
    fun markDismissed(state: RateUsState?)
    fun requestReview()
    fun reset()
}
