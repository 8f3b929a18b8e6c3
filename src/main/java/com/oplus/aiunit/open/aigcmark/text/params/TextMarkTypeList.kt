/*
 * Wraps a list of TextMarkType so it can cross a Parcel as one object. Each element is written and
 * read back through TextMarkType's own string-based parceling.
 */
package com.oplus.aiunit.open.aigcmark.text.params

import android.os.Parcel
import android.os.Parcelable

class TextMarkTypeList(private val types: List<TextMarkType>) : Parcelable {

    /**
     * Passes the enum's CREATOR companion to rebuild the elements; a null list read from the
     * parcel becomes an empty list.
     */
    constructor(parcel: Parcel) : this(parcel.createTypedArrayList(TextMarkType) ?: emptyList())

    fun getList(): List<TextMarkType> = types

    fun contains(type: TextMarkType): Boolean = types.contains(type)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeTypedList(types)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<TextMarkTypeList> {
        override fun createFromParcel(parcel: Parcel) = TextMarkTypeList(parcel)
        override fun newArray(size: Int): Array<TextMarkTypeList?> = arrayOfNulls(size)
    }
}
