/*
 * Lists three kinds of media mark, each parcelled as its string value and restored by matching
 * that string in the companion creator.
 */
package com.oplus.aiunit.open.aigcmark.media.params

import android.os.Parcel
import android.os.Parcelable

enum class MediaMarkType(val value:String): Parcelable {
    EXPLICIT("explicit"),
    IMPLICIT("implicit"),
    METADATA("metadata");

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Only the string is written, not the ordinal, so reordering the constants does not change the
     * parcel format.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(value)
    }

    companion object CREATOR : Parcelable.Creator<MediaMarkType> {
        override fun createFromParcel(parcel: Parcel): MediaMarkType {
            return fromValue(parcel.readString())
        }

        override fun newArray(size: Int): Array<MediaMarkType?> {
            return arrayOfNulls(size)
        }

        /**
         * For example "implicit" yields IMPLICIT; null or any unlisted string throws
         * IllegalArgumentException.
         */
        private fun fromValue(value: String?): MediaMarkType {
            return MediaMarkType.values().find { it.value == value } ?: throw IllegalArgumentException("Invalid MediaMarkType value: $value")
        }
    }

}
