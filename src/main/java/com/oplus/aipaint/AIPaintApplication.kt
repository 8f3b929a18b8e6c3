/*
 * Sets up process-wide state when the app starts and tracks how many of its activities exist and
 * how many are visible. attachBaseContext stores the application in AppContextHolder before
 * onCreate runs, so later initializers can reach it. onCreate then prepares logging, account and
 * config helpers, and loads configs, requests the device id and starts data tracking only if the
 * privacy policy alert no longer needs to be shown. The two counters are driven by the activity
 * callbacks this class registers on itself. A delayed task checks sell mode and, only then,
 * registers a screen on/off receiver on the main thread.
 */
package com.oplus.aipaint

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import androidx.lifecycle.ProcessLifecycleOwner
import app.prefs.AppSettings
import com.oplus.aipaint.base.account.AccountHelper
import com.oplus.aipaint.base.cloud.TangramConfigManger
import com.oplus.aipaint.base.datatrack.DataTrackReporter
import com.oplus.aipaint.base.repository.imagecache.ImageCacheFileManager
import com.oplus.aipaint.base.utils.AppSecrecyFeatureUtils
import com.oplus.aipaint.base.utils.FreezeUtil
import com.oplus.aipaint.base.webview.WebViewRenderManager
import com.oplus.aipaint.common.utils.AppContextHolder
import com.oplus.aipaint.common.utils.DeviceUtils
import com.oplus.aipaint.common.utils.LogUtils2
import com.oplus.aipaint.common.utils.TaskScheduler

class AIPaintApplication : Application(), Application.ActivityLifecycleCallbacks {

    /**
     * Counts activities between onActivityCreated and onActivityDestroyed; when it drops back to
     * zero, debugMode is turned off.
     */
    private var createdActivityCount = 0

    /**
     * Counts activities between started and stopped; zero means none of this app's activities is
     * visible, and isVerboseMode is then cleared.
     */
    private var startedActivityCount = 0

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        // Set before onCreate, so any code run during Application.onCreate that reads
        // AppContextHolder.applicationContext already finds it.
        AppContextHolder.applicationContext = this
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        createdActivityCount++
        LogUtils2.logDebug(TAG, "onActivityCreated:$createdActivityCount")
        AppContextHolder.debugMode = true
    }

    override fun onActivityDestroyed(activity: Activity) {
        createdActivityCount--
        LogUtils2.logDebug(TAG, "onActivityDestroyed:$createdActivityCount")
        // Example: two activities are created and one is destroyed, which leaves 1, so debugMode
        // stays true until the last one is destroyed.
        if (createdActivityCount == 0) {
            AppContextHolder.debugMode = false
        }
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityStarted(activity: Activity) {
        startedActivityCount++
        LogUtils2.logDebug(TAG, "onActivityStarted:$startedActivityCount")
        AppContextHolder.isVerboseMode = true
    }

    override fun onActivityStopped(activity: Activity) {
        LogUtils2.logDebug(TAG, "onActivityStopped:${startedActivityCount}")
        // The count is logged before the decrement, so the logged value includes the activity that
        // is stopping.
        startedActivityCount--
        if (startedActivityCount == 0) {
            AppContextHolder.isVerboseMode = false
        }
    }

    override fun onCreate() {
        super.onCreate()
        LogUtils2.registerLogSwitch(this)
        AccountHelper.init(this)
        TangramConfigManger.getTangramConfigCtrl()
        // While the privacy policy alert still has to be shown, config loading, the device id
        // request and data tracking are not started here on this process start.
        if (!AppSettings.shouldShowPrivacyPolicyAlert()) {
            TangramConfigManger.loadAllConfigs()
            DeviceUtils.requestDuId(this)
                DataTrackReporter.initialize(this@AIPaintApplication)
        }
        ProcessLifecycleOwner.get().lifecycle.addObserver(FreezeUtil.AppLifecycleObserver())
        // Registering this object is what feeds the two counters; without it, debugMode and
        // isVerboseMode would never change.
        registerActivityLifecycleCallbacks(this)
        ImageCacheFileManager.clearCache()
        // The sell-mode check runs inside the delayed task, and only the receiver registration is
        // posted to the main thread.
        TaskScheduler.executeDelayed {
            if (AppSecrecyFeatureUtils.isSellMode(this)) {
                TaskScheduler.postToMain {
                    val filter = IntentFilter().apply {
                        addAction(Intent.ACTION_SCREEN_OFF)
                        addAction(Intent.ACTION_SCREEN_ON)
                    }
                    // Screen on/off broadcasts reach only receivers registered at runtime, so
                    // ScreenReceiver has to be registered here to release work when the screen
                    // turns off.
                    this.registerReceiver(ScreenReceiver(), filter, Context.RECEIVER_EXPORTED)
                }
            }
        }
    }

    override fun onLowMemory() {
        super.onLowMemory()
        // 在系统内存不足时调用,可以通过重写该方法来处理应用程序的内存问题,例如释放不必要的资源，以便在系统内存不足时提高应用程序的性能
        LogUtils2.logInfo(TAG, "onLowMemory")
    }

    override fun onTerminate() {
        super.onTerminate()
        // This method call is only intended for simulating the environment for debugging.
        WebViewRenderManager.destroy2()
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        LogUtils2.logInfo(TAG,"onTrimMemory:$level")
    }

    companion object {
        private const val TAG = "AIPaintApplication"
    }
}
