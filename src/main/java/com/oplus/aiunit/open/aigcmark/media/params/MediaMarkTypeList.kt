/*
 * Wraps a list of MediaMarkType so it can cross a Parcel. writeToParcel writes it as a typed list,
 * and CREATOR's Parcel constructor reads it back with MediaMarkType.CREATOR, so both sides must
 * keep this single-list layout.
 */
package com.oplus.aiunit.open.aigcmark.media.params

import android.os.Parcel
import android.os.Parcelable

class MediaMarkTypeList(private val types: List<MediaMarkType>) : Parcelable {

    constructor(parcel: Parcel) : this(
        parcel.createTypedArrayList(MediaMarkType.CREATOR) ?: emptyList()
    )

    fun contains(type: MediaMarkType): Boolean = types.contains(type)

    fun getList(): List<MediaMarkType> = types

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeTypedList(types)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<MediaMarkTypeList> {
        override fun createFromParcel(parcel: Parcel): MediaMarkTypeList {
            return MediaMarkTypeList(parcel)
        }

        override fun newArray(size: Int): Array<MediaMarkTypeList?> {
            return arrayOfNulls(size)
        }
    }
}
