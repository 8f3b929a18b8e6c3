/*
 * Implements the home UI contract and is marked @Keep so shrinking tools do not remove it. A scene
 * launch warms the process, then on the IO scope builds an ImageInfo from the scene and bundle and
 * resolves the source image through the cache manager. It then picks the task id to start in,
 * sends tracking reports, and switches to the main thread to open the chart or stylization page
 * inside a placeholder-window callback. Early rejections call the callback with 0, while the
 * direct start only logs whether cropping is needed.
 */
package com.oplus.aipaint.home

import android.content.Context
import android.os.Bundle
import androidx.annotation.Keep
import com.oplus.aipaint.base.datatrack.HomeDataTrack
import com.oplus.aipaint.base.repository.imagecache.ImageCacheFileManager
import com.oplus.aipaint.base.repository.imagecache.entity.EditImageDataSource
import com.oplus.aipaint.base.repository.imagecache.entity.ImageInfo
import com.oplus.aipaint.base.utils.WindowManagerNativeCompat
import com.oplus.aipaint.chart.ChartRouter
import com.oplus.aipaint.common.utils.CoroutineScopes
import com.oplus.aipaint.common.utils.LogUtils2
import com.oplus.aipaint.common.utils.PackageUtils
import com.oplus.aipaint.stylization.StylizationRouter
import app.trace.TraceState
import cache.ProcessWarmupHelper
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Keep
class IHomeUIInjectImpl : IHomeUI {

    companion object {
        private const val TAG = "IHomeUIInjectImpl"
    }

    override fun startHomeActivity(context: Context, data: Bundle) {
        val imageInfo = ImageInfo().parseIntentBundle(data)
        // A null editOriginInfo counts as no crop needed, because the check compares against true.
        if (imageInfo.editOriginInfo?.isNeedCrop()  == true) {
            LogUtils2.logError(TAG, "startHomeActivity")
        } else {
            LogUtils2.logInfo(TAG, "startHomeActivity no need crop image")
        }
    }

    /**
     * 按场景启动对应的功能页面
     */
    override fun startHomeActivityWithTask(
        context: Context,
        sceneName: String,
        callerPackage: String,
        data: Bundle,
        isFromActivity: Boolean,
        delayCallBack: (Long) -> Unit
    ) {
        // Only the exact scene name pencil sets addWindow, which goes to addPlaceView and decides
        // whether the placeholder is removed after the page starts.
        val addWindow = "pencil" == sceneName
        ProcessWarmupHelper.warmUp()
        LogUtils2.logInfo(TAG, "startHomeActivityWithTask $sceneName ${data.getInt("subScene", -1)}")

        // Labelled sub so that early exits end only this coroutine; the outer function has already
        // returned by then.
        CoroutineScopes.ioScope.launch sub@{
            // Defaults to this app's own task, and the scene and caller checks below may replace
            // it.
            var startTaskId = PackageUtils.getTaskId(context.packageName)
            val imageInfo = ImageInfo()
            val editOriginInfo = EditImageDataSource().apply {
                parseOriginData(sceneName, data)
            }
            imageInfo.editOriginInfo = editOriginInfo

            // A null origin info also fails this check, so unsupported scenes end with
            // delayCallBack(0) and no page.
            if (imageInfo.editOriginInfo?.isSupportJumpFunction() != true) {
                LogUtils2.logError(TAG, "startHomeActivityWithTask not supportJumpFunction")
                delayCallBack(0)
                return@sub
            }
            val sourceUri = ImageCacheFileManager.parseOriginImage(
                editOriginInfo.uri,
                editOriginInfo.getImageFormat(),
                imageInfo
            )
            if (sourceUri == null) {
                LogUtils2.logError(TAG, "startHomeActivityWithTask sourceUri null")
                delayCallBack(0)
                return@sub
            }
            imageInfo.preClearData()
            // Task choice: pencil uses 0; a caller that is not an activity uses its own package's
            // task; an activity caller keeps this app's task unless the scene is a direct service,
            // which uses 0. For example, isFromActivity false with caller package X gives X's task
            // id.
            if (imageInfo.isPencil()) {
                startTaskId = 0
            } else {
                if (!isFromActivity) {
                    startTaskId = PackageUtils.getTaskId(callerPackage)
                } else if (imageInfo.isDirectService()) {
                    startTaskId = 0
                }
            }
            imageInfo.localStartTaskId = startTaskId
            imageInfo.callPackage = callerPackage
            // A trackId from the bundle is used when present; otherwise a random UUID gives this
            // launch an id shared by both reports.
            imageInfo.trackId = data.getString("trackId", UUID.randomUUID().toString())
            // Reports are sent from the IO thread once imageInfo is complete, before any page is
            // opened.
            HomeDataTrack.reportClickFunction(imageInfo)
            HomeDataTrack.reportEnterHome(imageInfo)
            // Window and activity calls run on the main thread, and the coroutine suspends until
            // this block finishes.
            withContext(Dispatchers.Main) {
                TraceState.reset()
                imageInfo.run {
                    if (this.editOriginInfo?.isJumpChartFunction() == true) {
                        // The chart activity starts inside the addPlaceView callback; when
                        // addWindow is true, the placeholder is removed after that start.
                        WindowManagerNativeCompat.instance.addPlaceView(addWindow) {
                            ChartRouter.instance.getUi()?.startChartActivity(context, toPageData())
                            LogUtils2.logDebug(TAG, "startHomeActivityWithTask JumpChartFunction")
                            if (addWindow) {
                                WindowManagerNativeCompat.instance.removePlaceView()
                            }
                        }
                        // Called after addPlaceView returns, whether or not its lambda has already
                        // run.
                        delayCallBack(0)
                    } else if (this.editOriginInfo?.isJumpStyleFunction() == true) {
                        WindowManagerNativeCompat.instance.addPlaceView(addWindow) {
                            // Follows the same flow as the chart branch, with isStyleEditMode from
                            // imageInfo passed as the third argument.
                            StylizationRouter.instance.getUI()?.startStylizationActivity(
                                context,
                                toPageData(),
                                isStyleEditMode()
                            )
                            LogUtils2.logDebug(TAG, "startHomeActivityWithTask JumpStyleFunction")
                            if (addWindow) {
                                WindowManagerNativeCompat.instance.removePlaceView()
                            }
                        }
                        delayCallBack(0)
                    } else {
                        // This branch only logs; delayCallBack is not invoked here.
                        LogUtils2.logError(TAG, "startHomeActivityWithTask unknown mode")
                    }
                }
            }
        }
    }
}
