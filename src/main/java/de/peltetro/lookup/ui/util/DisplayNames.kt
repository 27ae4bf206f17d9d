package de.peltetro.lookup.ui.util

import android.content.Context
import android.os.Build
import android.provider.Settings

/**
 * The name under which this device's reader signs what it exports: the device's name as its
 * owner set it, else its model.
 */
class DisplayNames private constructor(private val context: Context) {

    val displayName: String
        get() = Settings.Global.getString(context.contentResolver, Settings.Global.DEVICE_NAME) ?: Build.MODEL

    companion object {
        fun of(context: Context): DisplayNames = DisplayNames(context)
    }
}
