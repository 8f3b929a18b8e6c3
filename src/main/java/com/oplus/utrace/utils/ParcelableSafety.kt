/*
 * Reads a Parcelable from a Parcel, logging the failure and returning null instead of throwing
 * when the read fails.
 */
package com.oplus.utrace.utils

import android.os.Parcel
import android.os.Parcelable

fun <T : Parcelable?> Parcel.readParcelableSafe(loader: ClassLoader?): T? {
    return kotlin.runCatching {
        readParcelable<T>(loader)
    }.onFailure { e ->
        Logs.error(TAG, "readParcelableSafe: ${e.message}", e)
    }.getOrNull()
}

private const val TAG = "UTrace.Lib.ProtectUtil"
