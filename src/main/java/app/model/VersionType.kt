package app.model

/**
 * Kind of publication a version belongs to. Stored as its name.
 */
enum class VersionType {
    LBW,
    NEWSPAPER,
    JOURNAL,
    BOOK,
    CATALOG,
    PROSPECT,
    MANUAL
}
