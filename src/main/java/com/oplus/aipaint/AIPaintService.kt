/*
 * A bound service that exposes the panel AIDL interface to other apps. Every binder call is
 * forwarded to a single EnterServiceImplProxy, and the service itself is passed as the context
 * wherever a call needs one. onCreate starts observing the special mode. A configuration change
 * dismisses the switch guide snackbar, and onDestroy resets the business binder state and removes
 * the placeholder view.
 */
package com.oplus.aipaint

import android.app.Service
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.IBinder
import com.oplus.aipaint.base.manager.AiPaintSwitchGuideSnackBar
import com.oplus.aipaint.base.manager.BusinessBinderManager
import com.oplus.aipaint.base.utils.WindowManagerNativeCompat
import com.oplus.aipaint.common.utils.LogUtils2
import com.oplus.aipaint.enter.EnterServiceImplProxy
import com.oplus.aipaint.enter.SpecialModelManager
import com.oplus.aipaint.open.IAiPaintPanelServiceCallback
import com.oplus.aipaint.open.IAiPaintPanelServiceInterface

class AIPaintService : Service() {
    /**
     * There is one proxy per service instance, and onBind hands every client the same binder, so
     * callbacks registered by any client live in the proxy that starts and destroys panels.
     */
    private val enterService = EnterServiceImplProxy()

    private val binder = PanelServiceBinder()

    /**
     * It is an inner class so its methods can pass the enclosing service as the context to the
     * proxy.
     */
    inner class PanelServiceBinder : IAiPaintPanelServiceInterface.Stub() {

        override fun destroyAiPaintPanel(sceneName: String?) {
            enterService.destroyAiPaintPanel(sceneName)
        }

        override fun getDisableStatus(sceneName: String?): Int {
            // getDisableStatus returns whatever int getPaintPanelSupportStatus reports for the
            // scene; no mapping is done here.
            return enterService.getPaintPanelSupportStatus(sceneName)
        }

        override fun isPaintPanelSupport(sceneName: String?): Boolean {
            return enterService.isPaintPanelSupported(sceneName)
        }

        override fun registerCallback(callback: IAiPaintPanelServiceCallback?) {
            enterService.registerCallback(this@AIPaintService, callback)
        }

        override fun startAiPaintPanel(sceneName: String?, bundle: Bundle?) {
            enterService.startAiPaintPanel(this@AIPaintService, sceneName, bundle)
        }

        override fun unRegisterCallback(callback: IAiPaintPanelServiceCallback?) {
            enterService.unregisterCallback(this@AIPaintService, callback)
        }
    }


    override fun onBind(intent: Intent?): IBinder {
        LogUtils2.logInfo(TAG, "onBind: ")
        return binder
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The snackbar is dismissed on any configuration change, such as rotation or a theme
        // switch.
        AiPaintSwitchGuideSnackBar.dismiss()
    }

    override fun onCreate() {
        super.onCreate()
        LogUtils2.logInfo(TAG, "onCreate")
        SpecialModelManager.observeMode(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        LogUtils2.logInfo(TAG, "onDestroy")
        // Binder state is reset and the placeholder view is removed once the service goes away, so
        // neither outlives it.
        BusinessBinderManager.reset()
        WindowManagerNativeCompat.removePlaceView()
    }

    override fun onUnbind(intent: Intent?): Boolean {
        LogUtils2.logInfo(TAG, "onUnbind: ")
        return super.onUnbind(intent)
    }

    companion object {
        private const val TAG = "AIPaintService"
    }
}
