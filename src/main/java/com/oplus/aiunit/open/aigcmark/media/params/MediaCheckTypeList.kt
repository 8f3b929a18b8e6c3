/*
 * Wraps a list of MediaCheckType values so it can cross a Parcel as one object. The list is
 * written as a typed list and rebuilt through the enum's CREATOR, which reads each entry back by
 * its string value.
 */
package com.oplus.aiunit.open.aigcmark.media.params

import android.os.Parcel
import android.os.Parcelable

class MediaCheckTypeList(private val types: List<MediaCheckType>): Parcelable {
    /**
     * A null list read from the parcel becomes an empty list, so contains then returns false for
     * every type.
     */
    constructor(parcel: Parcel) : this(parcel.createTypedArrayList(MediaCheckType.CREATOR) ?: emptyList())

    fun contains(type: MediaCheckType): Boolean {
        return types.contains(type)
    }

    val list: List<MediaCheckType>
        get() {
            // Returns the wrapped list reference itself.
            return types
        }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeTypedList(types)
    }

    companion object CREATOR : Parcelable.Creator<MediaCheckTypeList> {
        override fun createFromParcel(parcel: Parcel): MediaCheckTypeList {
            return MediaCheckTypeList(parcel)
        }
        override fun newArray(size: Int): Array<MediaCheckTypeList?> {
            return arrayOfNulls(size)
        }
    }
}
