/*
 * Enumerates nine mark placement anchors, each parcelled as its string value alone; the creator
 * maps that string back, so the values must stay unique and stable for parcels to round-trip.
 */
package com.oplus.aiunit.open.aigcmark.media.params

import android.os.Parcel
import android.os.Parcelable

enum class MediaMarkLayout(val value: String):Parcelable {
    TOP_LEFT("top_left"),
    TOP_RIGHT("top_right"),
    TOP_CENTER("top_center"),

    CENTER_LEFT("center_left"),
    CENTER("center"),
    CENTER_RIGHT("center_right"),

    BOTTOM_LEFT("bottom_left"),
    BOTTOM_RIGHT("bottom_right"),
    BOTTOM_CENTER("bottom_center");

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(value)
    }

    companion object CREATOR : Parcelable.Creator<MediaMarkLayout> {
        override fun createFromParcel(parcel: Parcel): MediaMarkLayout {
            return fromValue(parcel.readString())
        }

        override fun newArray(size: Int): Array<MediaMarkLayout?> {
            return arrayOfNulls(size)
        }

        /**
         * Linear search over all constants; for example "center_right" yields CENTER_RIGHT, while
         * null or an unknown string throws IllegalArgumentException instead of returning a
         * default.
         */
        private fun fromValue(value: String?): MediaMarkLayout {
            return MediaMarkLayout.values().find { it.value == value }
                ?: throw IllegalArgumentException("Invalid MediaMarkLayout value: $value")
        }
    }
}
