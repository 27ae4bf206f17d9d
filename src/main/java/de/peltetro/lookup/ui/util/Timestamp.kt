package de.peltetro.lookup.ui.util

/**
 * A moment in epoch milliseconds; it is fresh for a day.
 */
class Timestamp(private val millis: Long) {
    /** True while less than [FRESH_MS] have passed since the moment. */
    fun isFresh(): Boolean = System.currentTimeMillis() - millis < FRESH_MS

    private companion object {
        const val FRESH_MS = 24 * 60 * 60 * 1000L
    }
}
