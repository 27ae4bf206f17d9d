/*
 * Looks up an account type by its string code, falling back to UNKNOWN.
 */
package app.model

enum class AccountType(val code: String?) {
    SOCNET("SOCNET"),
    OPENID("OPENID"),
    UNKNOWN(null);

    companion object {
        fun fromCode(str: String): AccountType {
            for (v in AccountType.values()) {
                // Case-sensitive match; UNKNOWN's null code never equals the non-null argument.
                if (v.code.equals(str)) return v
            }
            return UNKNOWN
        }
    }

}
