/*
 * Wraps MediaMarkInfo entries so they can cross a Parcel as one object. The entries are written as
 * a typed list and rebuilt through MediaMarkInfo's CREATOR.
 */
package com.oplus.aiunit.open.aigcmark.media.params

import android.os.Parcel
import android.os.Parcelable

class MediaMarkInfoList(private val infos: List<MediaMarkInfo>): Parcelable {
    /**
     * A null list in the parcel becomes an empty list rather than null.
     */
    constructor(parcel: Parcel) : this(parcel.createTypedArrayList(MediaMarkInfo.CREATOR) ?: emptyList())

    val list: List<MediaMarkInfo>
        get() {
            // Exposes the wrapped list reference directly.
            return infos
        }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeTypedList(infos)
    }

    companion object CREATOR : Parcelable.Creator<MediaMarkInfoList> {
        override fun createFromParcel(parcel: Parcel): MediaMarkInfoList {
            return MediaMarkInfoList(parcel)
        }
        override fun newArray(size: Int): Array<MediaMarkInfoList?> {
            return arrayOfNulls(size)
        }
    }
}
