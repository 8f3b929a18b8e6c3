/*
 * Holds the timestamps of one generation request and turns them into the string map used for
 * reporting. Each stage duration is the gap between two consecutive timestamps, clamped at zero.
 */
package com.oplus.aipaint.base.datatrack

import kotlin.math.max

data class TakeTimeParams(
    var requestId: String = "",
    var chartType: String = "",
    var frontTime : Long = 0L,
    var backTime : Long = 0L,
    var startUploadTime: Long = 0L,
    var endUploadTime: Long = 0L,
    var generateTime: Long = 0L,
    var downloadPicTime: Long = 0L,
    var renderCompleteTime : Long = 0L,
    var takeTime: Long = System.currentTimeMillis()
) {

    /**
     * Gives the upload start, upload end and take time one shared now, so upload_pic reports 0
     * until endUploadTime is set again.
     */
    fun resetTimes() {
        val now = System.currentTimeMillis()
        startUploadTime = now
        endUploadTime = now
        takeTime = now
        frontTime = 0L
        backTime = 0L
    }
    /**
     * 转成上报需要用的map
     */
    fun toMap(): MutableMap<String, String> {
        // Negative gaps become 0; with generateTime 0 and endUploadTime 5000, algorithm is 0
        // rather than -5000.
        return hashMapOf(
            "chart_type" to chartType,
            "request_id" to requestId,
            "upload_pic" to max(endUploadTime - startUploadTime, 0L).toString(),
            "algorithm" to max(generateTime - endUploadTime, 0L).toString(),
            "download_pic" to max(downloadPicTime - generateTime, 0L).toString(),
            "front" to frontTime.toString(),
            "back" to backTime.toString(),
            "whole" to max(renderCompleteTime - startUploadTime, 0L).toString()
        )
    }
}
