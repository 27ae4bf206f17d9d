package de.peltetro.lookup.ui.util

import android.content.Context
import android.os.LocaleList
import androidx.core.app.LocaleManagerCompat

/**
 * Reads the locales of the device, as opposed to the locales chosen for the app.
 */
class AppLocaleHelper private constructor(private val context: Context) {

    /**
     * The device's locales in the order the user set them.
     */
    fun systemLocales(): LocaleList = LocaleManagerCompat.getSystemLocales(context).unwrap() as LocaleList

    companion object {
        fun of(context: Context): AppLocaleHelper = AppLocaleHelper(context)
    }
}
