/*
 * Carries an AIGC role and its role code across a Parcel, writing the role's string value and then
 * the code.
 */
package com.oplus.aiunit.open.aigcmark.media.params

import android.os.Parcel
import android.os.Parcelable

data class MediaMarkAIGCInfo(
    val role: MediaMarkAIGCRole,
    val roleCode: String
) : Parcelable {
    /**
     * Reads the two strings in the order writeToParcel writes them. A null or unrecognised role
     * string and a null code both throw IllegalArgumentException. An unknown role is also reported
     * as "Missing role".
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()?.let { value ->
            MediaMarkAIGCRole.entries.find { it.value == value }
        } ?: throw IllegalArgumentException("Missing role"),
        parcel.readString() ?: throw IllegalArgumentException("Missing roleCode")
    )

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // This order must match the Parcel constructor.
        parcel.writeString(role.value)
        parcel.writeString(roleCode)
    }

    companion object CREATOR : Parcelable.Creator<MediaMarkAIGCInfo> {
        override fun createFromParcel(parcel: Parcel) = MediaMarkAIGCInfo(parcel)
        override fun newArray(size: Int): Array<MediaMarkAIGCInfo?> = arrayOfNulls(size)
    }
}
