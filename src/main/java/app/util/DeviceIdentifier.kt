/*
 * Builds a device identifier from the Android ID. The ID is brought to exactly 16 characters,
 * written twice and split into pairs joined by colons, so the result is always 47 characters long.
 */
package app.util

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings

object DeviceIdentifier {

    /**
     * Returns the device's Android ID, formatted by [formatIdentifier].
     */
    @SuppressLint("HardwareIds")
    fun getDeviceId(context: Context): String {
        val id = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        return formatIdentifier(id)
    }

    /**
     * Pads or cuts the identifier to 16 characters, doubles it and splits the result
     * into colon-separated pairs of characters.
     */
    fun formatIdentifier(uniqueIdentifier: String): String {
        // Example: "abc" is padded to 13 trailing zeros, giving 16 characters, and doubled to 32.
        // Then lastIndex is 30, index takes 0, 2, … 30, which gives 16 pairs, and a colon follows
        // every pair except the one at 30.
        val uniqueString = StringBuilder(uniqueIdentifier)
        while (uniqueString.length < 16) {
            uniqueString.append("0")
        }
        val maxIndex = 15
        val concatenated = (if (uniqueString.length > maxIndex) {
            uniqueString.substring(0, maxIndex + 1)
        } else {
            uniqueString.toString()
        }) + (if (uniqueString.length > maxIndex) {
            uniqueString.substring(0, maxIndex + 1)
        } else {
            uniqueString.toString()
        })

        val idBuilder = StringBuilder()
        val lastIndex = concatenated.length - 2
        var index = 0
        while (index <= lastIndex) {
            idBuilder.append(concatenated.substring(index, index + 2))
            if (index != lastIndex) {
                idBuilder.append(":")
            }
            index += 2
        }
        return idBuilder.toString()
    }
}
