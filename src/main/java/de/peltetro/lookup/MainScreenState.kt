/*
 * Immutable main-screen flags, all false by default except isLoggedIn, which starts as null rather
 * than false.
 */
package de.peltetro.lookup

data class MainScreenState(
    val isLoggedIn: Boolean? = null,
    val enableActivationCodes: Boolean = false,
    val enableNews: Boolean = false,
    val hasUnreadNews: Boolean = false,
    val isLibraryInvalidated: Boolean = false,
    val isPakActivated: Boolean = false,
    val isMigrationInProgress: Boolean = false,
)
