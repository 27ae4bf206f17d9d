/*
 * Lists the navigation modes, NONE and WEKA, with no extra data.
 */
package app.annotations

enum class NavigationMode {
    NONE,
    WEKA
}
