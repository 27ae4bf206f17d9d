/*
 * Names three analytics events as a fixed set of enum constants.
 */
package app.lookup.domain

enum class AnalyticsEvent {
    APP_LAUNCHED,
    ANNOTATION_CREATED,
    RATE_US_SHOWN
}
