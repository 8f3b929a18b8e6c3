/*
 * Carries the shared event fields. @Parcelize lets it travel in Bundles, and each field defaults
 * to empty, so an unset field is dropped from reports.
 */
package com.oplus.aipaint.base.datatrack

import android.os.Parcelable

import androidx.annotation.Keep

import kotlinx.parcelize.Parcelize

@Parcelize
@Keep
data class ImageInfoTrackParams(
  var enterSource: String = "",
  var enter: String = "",
  var trackId: String = "",
  var appName: String = "",
  var appPackage: String = "",
  var taskId: String = "",
  var requestId: String = "",
  var inputContent: String? = "",
) : Parcelable
