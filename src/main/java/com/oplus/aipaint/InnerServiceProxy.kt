/*
 * Turns intent extras into panel start and stop requests on one EnterServiceImplProxy, held by a
 * single shared instance. Starting parses the bundle into an EditImageDataSource, registers the
 * caller's AIDL callback under the caller package, and opens the panel with a close delay for
 * gallery or note callers. Stopping unregisters the callback for the given package, destroys that
 * scene's panel and finishes the calling activity. The callback arrives as a binder under
 * methodPaintCallBack and is turned back into an interface with asInterface.
 */
package com.oplus.aipaint

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.oplus.aipaint.base.repository.imagecache.entity.EditImageDataSource
import com.oplus.aipaint.common.utils.AppContextHolder
import com.oplus.aipaint.common.utils.LogUtils2
import com.oplus.aipaint.enter.EnterServiceImplProxy
import com.oplus.aipaint.enter.SpecialModelManager
import com.oplus.aipaint.open.IAiPaintPanelServiceCallback

class InnerServiceProxy {

    private val enterService = EnterServiceImplProxy()

    /**
     * 启动Panel
     */
    fun startPanelActivity(context: Context, bundle: Bundle) {
        // This runs on every start request; the bound-service path calls it once in
        // AIPaintService.onCreate instead.
        SpecialModelManager.observeMode(AppContextHolder.applicationContext)
        LogUtils2.logWarn(TAG, "startActivity")
        val sceneName = bundle.getString("sceneName", null)
        // A bundle without "sceneName" goes on with an empty scene, which startAiPaintPanel reports
        // as MISSING_REQUIRED_PARAMETERS.
        val editImageDataSource = EditImageDataSource().apply { parseOriginData(sceneName.orEmpty(), bundle) }
        // If no binder is present, getBinder yields null and asInterface returns null, so a null
        // callback is passed on to registerCallback.
        val callBack = IAiPaintPanelServiceCallback.Stub.asInterface(bundle.getBinder("methodPaintCallBack"))
        LogUtils2.logInfo(TAG, "startActivity: sceneName $sceneName callBack:${callBack==null}")
        enterService.registerCallback(context, editImageDataSource.callerPackage, callBack)
        // Example: sceneName "note" gives a 500 ms delay before this activity closes itself, while
        // a scene that is none of the three cases gives 0.
        val isGallery = editImageDataSource.isFromGalleryNote()
                || sceneName == "note"
                || editImageDataSource.isFromGallery()
        enterService.startAiPaintPanel(context, sceneName, bundle, true, delayCloseSelfActivityTime =  if (isGallery) 500L else 0L)
    }

    /**
     * 关闭panel
     */
    fun stopPanelActivity(context: Context, bundle: Bundle?) {
        // A null bundle skips unregistering and destroying the panel, but the activity is still
        // finished below.
        bundle?.apply {
            val sceneName = getString("sceneName", null)
            val callBack = IAiPaintPanelServiceCallback.Stub.asInterface(getBinder("methodPaintCallBack"))
            // A missing or null callerPackage becomes the empty string, so the !! below does not
            // throw for it.
            val packageName = getString("callerPackage", "")
            LogUtils2.logInfo(TAG, "stopActivity:sceneName $sceneName callBack:${callBack==null}")
            enterService.unregisterCallbackForPackage(context, packageName!!, callBack)
            enterService.destroyAiPaintPanel(sceneName)
        }
        (context as? Activity)?.finish()
    }

    companion object {
        private const val TAG = "InnerServiceProxy"

        /**
         * This instance is created once with the companion, so every caller of getInstance shares
         * one EnterServiceImplProxy.
         */
        private val sharedInstance = InnerServiceProxy()

        /**
         * 单例
         */
        fun getInstance() : InnerServiceProxy{
            return sharedInstance
        }
    }
}
