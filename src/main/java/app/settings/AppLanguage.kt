package app.settings

/**
 * The languages the app offers, by ISO 639-1 code.
 */
enum class AppLanguage(val code: String) {
    GERMAN("de"),
    ENGLISH("en");

    companion object {
        /**
         * The language with this code, or null when the app does not offer it.
         */
        fun fromCode(code: String): AppLanguage? = entries.firstOrNull { it.code == code }
    }
}
