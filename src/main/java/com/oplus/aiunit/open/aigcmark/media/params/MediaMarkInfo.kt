/*
 * Describes one mark: an optional logo Uri, a position, and a start and end time in seconds. The
 * fields are parcelled in a fixed order.
 */
package com.oplus.aiunit.open.aigcmark.media.params

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

/**
 * By default the span starts at 0 and ends at Float.MAX_VALUE, so it stays open-ended unless
 * endSecond is set.
 */
data class MediaMarkInfo(
    val logoUri: Uri?,
    var position: MediaMarkPosition,
    var startSecond: Float = 0f,
    var endSecond: Float = Float.MAX_VALUE
): Parcelable {
    /**
     * Reads logoUri, position, start and end in the order writeToParcel writes them. A null
     * position throws IllegalArgumentException, while a null logoUri is kept.
     */
    constructor(parcel: Parcel) : this(
        parcel.readParcelable(Uri::class.java.classLoader, Uri::class.java),
        parcel.readParcelable(MediaMarkPosition::class.java.classLoader, MediaMarkPosition::class.java)
            ?: throw IllegalArgumentException("Missing position"),
        parcel.readFloat(),
        parcel.readFloat()
    )

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(logoUri, flags)
        parcel.writeParcelable(position, flags)
        // Both floats are always written, so the default Float.MAX_VALUE end survives a round trip
        // unchanged.
        parcel.writeFloat(startSecond)
        parcel.writeFloat(endSecond)
    }

    companion object CREATOR : Parcelable.Creator<MediaMarkInfo> {
        override fun createFromParcel(parcel: Parcel) = MediaMarkInfo(parcel)
        override fun newArray(size: Int): Array<MediaMarkInfo?> = arrayOfNulls(size)
    }
}
