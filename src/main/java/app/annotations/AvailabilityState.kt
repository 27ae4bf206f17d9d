/*
 * Three availability states as plain enum constants, with no attached data or behavior.
 */
package app.annotations

enum class AvailabilityState {
    AVAILABLE,

    READER_REQUIRED,

    DISABLED,
}
