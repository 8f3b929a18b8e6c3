/*
 * Lists three mark types, each with a lowercase wire string, and parcels them by writing only that
 * string. Reading looks the string up again, so parcel data depends on these values rather than on
 * enum order.
 */
package com.oplus.aiunit.open.aigcmark.text.params

import android.os.Parcel
import android.os.Parcelable

enum class TextMarkType(val value: String) : Parcelable {
    EXPLICIT("explicit"),
    IMPLICIT("implicit"),
    METADATA("metadata");

    override fun describeContents(): Int = 0
    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.writeString(value)

    /**
     * Named CREATOR so the Parcelable framework and TextMarkTypeList can find it; an unknown or
     * null string throws IllegalArgumentException.
     */
    companion object CREATOR : Parcelable.Creator<TextMarkType> {
        override fun createFromParcel(parcel: Parcel): TextMarkType = fromValue(parcel.readString())
        override fun newArray(size: Int): Array<TextMarkType?> = arrayOfNulls(size)
        private fun fromValue(value: String?): TextMarkType = values().find { it.value == value }
            ?: throw IllegalArgumentException("Invalid TextMarkType value: $value")
    }
}
