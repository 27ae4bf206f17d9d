package app.annotations

/**
 * Declaration order sets ordinal and compareTo; reordering changes both.
 */
enum class PakRequirement {
    REQUIRED,

    OPTIONAL,

    DISABLED,
}
