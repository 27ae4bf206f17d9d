/*
 * Maps provider codes to social providers, returning UNKNOWN when no constant's code equals the
 * given string.
 */
package app.model

enum class SocialProvider(val code: String?) {
    GOOGLE("google_plus"),
    TWITTER("twitter"),
    APPLE("apple_sign_in"),
    OFFICE365("azure_active_directory_2"),
    FACEBOOK("facebook"),
    EDUBASE("edubase-digicomp"),
    UNKNOWN(null);

    companion object {
        fun fromCode(str: String): SocialProvider {
            for (v in SocialProvider.values()) {
                // Exact, case-sensitive comparison; UNKNOWN's null code never matches the non-null
                // argument.
                if (v.code == str) return v
            }
            return UNKNOWN
        }
    }

}
