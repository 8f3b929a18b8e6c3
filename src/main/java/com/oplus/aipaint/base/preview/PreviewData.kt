/*
 * Parcelable bundle of preview arguments: source Uri, preview kind, starting position, compare
 * flag and an optional list of image URLs.
 */
package com.oplus.aipaint.base.preview

import android.net.Uri
import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.parcelize.Parcelize

@Keep
@Parcelize
data class PreviewData(
    val originUri: Uri?,
    val previewType: PreviewType = PreviewType.IMAGES,
    val position: Int = 0,
    val isCompare: Boolean = false,
    val imageUrls: List<String>? = null
) : Parcelable
