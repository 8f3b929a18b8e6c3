/*
 * Rebuilds an edit-mode task from an image's stored stylization JSON: it reads the template id,
 * decodes the embedded task with Gson, swaps its images for the image's local watermarked and
 * clean URIs, records trace state and the prompt, then publishes the task on the main thread. Any
 * failure along the way is logged and nothing is published.
 */
package com.oplus.aipaint.stylization.manager

import com.google.gson.Gson
import com.oplus.aipaint.base.network.api.entity.StylizationImageItem
import com.oplus.aipaint.base.network.api.entity.StylizationTask
import com.oplus.aipaint.base.repository.imagecache.entity.ImageInfo
import com.oplus.aipaint.common.utils.AppLogger
import app.trace.TraceState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

suspend fun StylizationGenerateManager.parseImageMetaDataTask(imageInfo: ImageInfo) {
    try {
        val metaDataStr = imageInfo.localMetaData?.stylizationInfo ?: ""
        // An empty or malformed string throws here and ends in the catch below.
        val metaDataJson = JSONObject(metaDataStr)

        // optInt yields 0 when the key is absent.
        val templateId = metaDataJson.optInt("templateId")
        val editTask =
            Gson().fromJson(metaDataJson.optString("task"), StylizationTask::class.java)
        val originImageUrl: String = imageInfo.editModeWithWaterMarkerUri?.toString() ?: ""
        val imageUrl: String = imageInfo.editModeNoWaterMarkerUri?.toString() ?: ""
        val objectKey: String? = metaDataJson.optString("objectKey")

        editTask.prompt?.templateId = templateId

        (editTask.images as? MutableList)?.clear()
        (editTask.images as? MutableList)?.add(StylizationImageItem(originImageUrl, imageUrl, objectKey))

        TraceState.sessionId = templateId
        TraceState.sessionTag = editTask.prompt?.prompt

        setCurrentPrompt(editTask.prompt)

        withContext(Dispatchers.Main) {
            applyEditModelTask(editTask)
        }
    } catch (e: Throwable) {
        AppLogger.logError("StylizationGenerateManager", "parseImageMetaDataInEditModel:$e")
    }
}
