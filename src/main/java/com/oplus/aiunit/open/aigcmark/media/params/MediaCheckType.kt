/*
 * Defines four media check kinds, each tied to a lowercase string, and parcels a constant by
 * writing only that string. Reading back matches the string against each constant's value, so both
 * sides must share the same set of values.
 */
package com.oplus.aiunit.open.aigcmark.media.params

import android.os.Parcel
import android.os.Parcelable

enum class MediaCheckType(val value: String): Parcelable {
    EXPLICIT("explicit"), IMPLICIT("implicit"),
    METADATA("metadata"), BLIND("blind");

    override fun describeContents(): Int = 0
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(value)
    }

    companion object CREATOR : Parcelable.Creator<MediaCheckType> {
        override fun createFromParcel(parcel: Parcel): MediaCheckType {
            return fromValue(parcel.readString())
        }
        override fun newArray(size: Int): Array<MediaCheckType?> {
            return arrayOfNulls<MediaCheckType?>(size)
        }

        /**
         * A null or unmatched string throws IllegalArgumentException rather than falling back to a
         * default, so the whole parcel read fails.
         */
        private fun fromValue(value: String?): MediaCheckType {
            return values().find { it.value == value } ?:
                throw IllegalArgumentException("Invalid MediaCheckType value: $value")
        }
    }
}
