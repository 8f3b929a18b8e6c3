/*
 * Describes where a mark is placed: a layout anchor plus horizontal and vertical padding and a
 * design-resolution flag, carried across processes as a Parcelable.
 */
package com.oplus.aiunit.open.aigcmark.media.params

import android.os.Parcel
import android.os.Parcelable

data class MediaMarkPosition (
    val mediaMarkLayout : MediaMarkLayout,
    var horizontalPadding: Int =0,
    var verticalPadding: Int = 0,
    var isDesignResolution: Boolean = false
):Parcelable {
    /**
     * Reads the fields in exactly the order writeToParcel writes them; a null layout throws
     * IllegalArgumentException rather than falling back to a default.
     */
    constructor(parcel: Parcel) : this(
        parcel.readParcelable(MediaMarkLayout::class.java.classLoader, MediaMarkLayout::class.java)
            ?: throw IllegalArgumentException("Missing mediaMarkLayout"),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readBoolean()
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The layout goes in as a nested Parcelable, so its own string-based writeToParcel and
        // creator handle that part of the data.
        parcel.writeParcelable(mediaMarkLayout, flags)
        parcel.writeInt(horizontalPadding)
        parcel.writeInt(verticalPadding)
        parcel.writeBoolean(isDesignResolution)
    }

    companion object CREATOR : Parcelable.Creator<MediaMarkPosition> {
        override fun createFromParcel(parcel: Parcel): MediaMarkPosition {
            return MediaMarkPosition(parcel)
        }

        override fun newArray(size: Int): Array<MediaMarkPosition?> {
            return arrayOfNulls(size)
        }
    }
}
