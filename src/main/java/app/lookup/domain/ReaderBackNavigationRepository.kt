/*
 * Declares a back-navigation store of reader positions, with a current position and observable
 * streams of the latest position and the history.
 */
package app.lookup.domain

import kotlinx.coroutines.flow.Flow

interface ReaderBackNavigationRepository {
    fun observeLatest(): Flow<ReaderPosition?>
    fun observeHistory(): Flow<List<ReaderPosition>>
    val current: ReaderPosition?
    fun clear()
    fun push(state: ReaderPosition)
    fun setCurrent(state: ReaderPosition?)
    fun goBack()
    fun reset()
}
