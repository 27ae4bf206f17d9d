package app.util

/**
 * The end (exclusive) of the batch of ids that starts at [start] in a list of [size] ids: at most
 * [BATCH_SIZE] ids per request. Returns [size] once start has reached it, so a loop
 * `while (start < end)` stops.
 */
fun batchEnd(start: Int, size: Int): Int = minOf(start + BATCH_SIZE, size)

private const val BATCH_SIZE = 50
