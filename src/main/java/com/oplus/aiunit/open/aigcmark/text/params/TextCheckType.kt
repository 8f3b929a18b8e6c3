/*
 * Enumerates text check types. Each type has a string code, and only that code is written to a
 * Parcel. Reading a type from a Parcel looks the code up again among the entries.
 */
package com.oplus.aiunit.open.aigcmark.text.params

import android.os.Parcel
import android.os.Parcelable

/**
 * 文本标识检测类型
 *
 */
enum class TextCheckType(val value: String) : Parcelable {
    /**
     * 显式标识检测
     */
    EXPLICIT("explicit"),

    /**
     * 隐式标识检测
     */
    IMPLICIT("implicit"),

    /**
     * 元数据标识检测
     */
    METADATA("metadata"),

    /**
     * 盲水印检测
     */
    BLIND("blind");

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(value)
    }

    companion object CREATOR : Parcelable.Creator<TextCheckType> {
        override fun createFromParcel(parcel: Parcel) = fromValue(parcel.readString())
        override fun newArray(size: Int) = arrayOfNulls<TextCheckType>(size)

        /**
         * Matches on the string code, not the enum name. A null or unknown code, such as
         * "EXPLICIT" instead of "explicit", throws IllegalArgumentException.
         */
        private fun fromValue(value: String?): TextCheckType =
            entries.find { it.value == value }
                ?: throw IllegalArgumentException("Invalid TextCheckType value: $value")
    }
}
