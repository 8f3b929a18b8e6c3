/*
 * Holds an AIGC role and its id. Both are parcelled as two strings, role code first and then id,
 * and the Parcel constructor reads them back in that same order.
 */
package com.oplus.aiunit.open.aigcmark.text.params

import android.os.Parcel
import android.os.Parcelable

/**
 * aigc标识信息
 *
 */
data class TextMarkAIGCInfo(

    /**
     * 角色
     */
    val role: TextMarkAIGCRole,

    /**
     * 角色id
     */
    val roleCode: String
) : Parcelable {

    /**
     * Looks the role code up among the TextMarkAIGCRole entries. A null or unknown code, or a null
     * id, throws IllegalArgumentException with a "Missing" message.
     */
    constructor(parcel: Parcel) : this(
        role = parcel.readString()?.let { roleValue ->
            TextMarkAIGCRole.entries.find { it.value == roleValue }
        } ?: throw IllegalArgumentException("Missing role"),
        roleCode = parcel.readString() ?: throw IllegalArgumentException("Missing roleCode")
    )

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(role.value)
        parcel.writeString(roleCode)
    }

    companion object CREATOR : Parcelable.Creator<TextMarkAIGCInfo> {
        override fun createFromParcel(parcel: Parcel) = TextMarkAIGCInfo(parcel)
        override fun newArray(size: Int) = arrayOfNulls<TextMarkAIGCInfo>(size)
    }
}
