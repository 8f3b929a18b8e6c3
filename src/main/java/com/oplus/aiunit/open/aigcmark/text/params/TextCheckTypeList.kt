/*
 * Wraps a list of check types so the list can cross a Parcel as a typed list. Each element is
 * written through TextCheckType's own string code.
 */
package com.oplus.aiunit.open.aigcmark.text.params

import android.os.Parcel
import android.os.Parcelable

/**
 * 水印类型列表
 *
 */
class TextCheckTypeList (

    /**
     * 标识类型
     */
    private val types: List<TextCheckType>
) : Parcelable {
    /**
     * A null list read from the Parcel becomes an empty list, so list and contains never see null.
     */
    constructor(parcel: Parcel) : this(parcel.createTypedArrayList(TextCheckType.CREATOR) ?: emptyList())

    val list: List<TextCheckType>
        get() = types

    fun contains(type: TextCheckType): Boolean {
        return types.contains(type)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeTypedList(types)
    }

    companion object CREATOR : Parcelable.Creator<TextCheckTypeList> {
        override fun createFromParcel(parcel: Parcel): TextCheckTypeList {
            return TextCheckTypeList(parcel)
        }

        override fun newArray(size: Int): Array<TextCheckTypeList?> {
            return arrayOfNulls(size)
        }
    }
}
