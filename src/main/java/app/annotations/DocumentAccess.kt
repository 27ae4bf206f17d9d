/*
 * Four document access levels as plain enum constants, with no attached data or behavior.
 */
package app.annotations

enum class DocumentAccess {
    RESTRICTED,

    PAK_REQUIRED_FOR_READ,

    PAK_REQUIRED_FOR_ACCESS,

    /** Öffentlich */
    OPEN,
}
