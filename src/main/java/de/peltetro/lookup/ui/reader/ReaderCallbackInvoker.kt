package de.peltetro.lookup.ui.reader

/**
 * Forwards invocation to the given callback.
 */
internal class ReaderCallbackInvoker(private val callback: () -> Unit) : () -> Unit {
    /**
     * Each call runs the wrapped callback exactly once, with no guard against repeated calls.
     */
    override fun invoke() {
        invokeBlock()
    }

    private fun invokeBlock() {
        callback()
    }
}
