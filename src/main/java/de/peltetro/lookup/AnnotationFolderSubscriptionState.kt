/*
 * Holds subscription data together with its UiState status as one immutable value.
 */
package de.peltetro.lookup

data class AnnotationFolderSubscriptionState(
    val subscriptionData: SubscriptionData,
    val status: UiState,
)
