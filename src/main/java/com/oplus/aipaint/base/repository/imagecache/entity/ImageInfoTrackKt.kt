/*
 * Converts an ImageInfo into ImageInfoTrackParams: trackId is always copied, while source, entry,
 * package and app name are filled only when editOriginInfo is non-null.
 */
package com.oplus.aipaint.base.repository.imagecache.entity

import com.oplus.aipaint.base.datatrack.ImageInfoTrackParams
import com.oplus.aipaint.common.utils.PackageUtils

fun ImageInfo.toTrackParams(): ImageInfoTrackParams {
    return ImageInfoTrackParams().also {
        it.trackId = trackId
        editOriginInfo?.let { editOriginInfo ->
            it.enterSource = editOriginInfo.subScene.toString()
            it.enter = "1".takeIf {
                editOriginInfo.isJumpChartFunction()
            } ?: "2"


            // Uses callerPackage when originPackage is empty; the resolved package then feeds the
            // app-name lookup.
            it.appPackage = editOriginInfo.originPackage.takeIf {
                it.isNotEmpty()
            } ?: editOriginInfo.callerPackage

            it.appName = PackageUtils.getAppName(it.appPackage) ?: ""
        }
    }
}
