package de.peltetro.lookup.ui.util

import android.content.Context
import java.util.Locale

/**
 * The reader's settings of the device that the server is told about: the country of the
 * device's first locale.
 */
class UserPreferences private constructor(private val context: Context) {

    /** The country code of the device's first locale, e.g. "de"; the default locale's if it has none. */
    val countryCode: String
        get() = AppLocaleHelper.of(context).systemLocales()[0]?.country?.takeIf { it.isNotEmpty() }
            ?: Locale.getDefault().country

    companion object {
        fun get(context: Context): UserPreferences = UserPreferences(context)
    }
}
