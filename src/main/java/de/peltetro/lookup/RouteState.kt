/*
 * Parcelable pair of the current and previous route strings, either of which may be null, written
 * and read by hand.
 */
package de.peltetro.lookup

import android.os.Parcel
import android.os.Parcelable

data class RouteState(
    val currentRoute: String? = null,
    val lastRoute: String? = null,
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(currentRoute)
        out.writeString(lastRoute)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<RouteState> {
            // Fields are read back in the order writeToParcel wrote them; reading them in the
            // other order would swap currentRoute and lastRoute after restore.
            override fun createFromParcel(parcel: Parcel) = RouteState(
                currentRoute = parcel.readString(),
                lastRoute = parcel.readString()
            )

            override fun newArray(size: Int) = arrayOfNulls<RouteState>(size)
        }
    }
}
