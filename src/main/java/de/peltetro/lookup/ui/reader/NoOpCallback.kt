/*
 * Callback whose invocation does nothing and returns immediately.
 */
package de.peltetro.lookup.ui.reader

private class NoOpCallback : () -> Unit {
    override fun invoke() {
    }
}
