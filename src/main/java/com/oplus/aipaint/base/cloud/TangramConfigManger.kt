/*
 * Fetches cloud configuration through a single lazily built TangramConfigCtrl and caches the
 * results in AppSettings as JSON. loadAllConfigs requests the disable rules and the polling rules;
 * each loader binds a service interface to a named config entry and subscribes on the IO
 * scheduler, so data arrives later in callbacks, not on return. The disable cache written here is
 * what DisableFunctionConfig reads, and on request the fresh disable status is also pushed to
 * BusinessBinderManager.
 */
package com.oplus.aipaint.base.cloud

import android.annotation.SuppressLint

import com.heytap.common.LogLevel
import com.heytap.nearx.tangramconfig.DynamicAreaHost
import com.heytap.nearx.tangramconfig.Env
import com.heytap.nearx.tangramconfig.TangramConfigCtrl
import com.heytap.nearx.tangramconfig.device.ApkBuildInfo
import com.heytap.nearx.tangramconfig.observable.Scheduler
import com.oplus.aipaint.base.manager.BusinessBinderManager
import com.oplus.aipaint.common.utils.AppContextHolder
import com.oplus.aipaint.common.utils.LogUtils2
import com.oplus.aipaint.common.utils.toJson3
import app.prefs.AppSettings

object TangramConfigManger {

    @SuppressLint("StaticFieldLeak")
    private var ctrl: TangramConfigCtrl? = null

    /**
     * Builds the controller on the first call and returns the same instance afterwards; debug log
     * level is turned on only when LogUtils2 reports debug.
     */
    @JvmStatic
    fun getTangramConfigCtrl(): TangramConfigCtrl? {
        if (ctrl == null) {
            val builder = TangramConfigCtrl.Builder()
                .apiEnv(Env.RELEASE)
                .productId("YOUR_PRODUCT_ID")
                .setBuildInfo(ApkBuildInfo("", "", ""))
                .areaHost(DynamicAreaHost())
            if (LogUtils2.isDebug()) {
                builder.logLevel(LogLevel.LEVEL_DEBUG)
            }
            ctrl = builder.build(AppContextHolder.applicationContext)
        }
        return ctrl
    }

    /**
     * syncDisableToSdk only affects the disable loader; the polling loader always just updates its
     * cache.
     */
    @JvmStatic
    fun loadAllConfigs(syncDisableToSdk: Boolean = false) {
        loadDisableConfig(syncDisableToSdk)
        loadLoopQueryConfig()
    }

    private fun loadLoopQueryConfig() {
        LogUtils2.logDebug("TangramConfigManger", "loadLoopQueryConfig: start")
        try {
            val looQueryConfigCtrl =
                getTangramConfigCtrl()
            if (looQueryConfigCtrl == null) {
                LogUtils2.logWarn("TangramConfigManger", "loadLoopQueryConfig:  is null")
                return
            }
            // Binds LoopQueryConfigService to the cloud entry named aipaint_loop_query_config; the
            // subscription below delivers its list.
            val loopQueryConfigService =
                looQueryConfigCtrl.create(LoopQueryConfigService::class.java, "aipaint_loop_query_config", 1)
            val listObservable = loopQueryConfigService.getLoopQueryConfigData()
            if (listObservable == null) {
                LogUtils2.logWarn("TangramConfigManger", "loadLoopQueryConfig: listObservable is null")
                return
            }
            listObservable.observeOn(Scheduler.io())
                .subscribeOn(Scheduler.io())
                .subscribe({ loopQueryConfigList ->
                    LogUtils2.logDebug("TangramConfigManger", "loadLoopQueryConfig: cloud size = ${loopQueryConfigList?.size}")
                    // A null or empty result clears the cache rather than keeping stale rules;
                    // errors go to the second callback and leave the previous cache untouched.
                    if (loopQueryConfigList.isNullOrEmpty()) {
                        AppSettings.queryLoopConfig = ""
                    } else {
                        AppSettings.queryLoopConfig = loopQueryConfigList.toJson3()
                    }
                }, { throwable ->
                    LogUtils2.logError("TangramConfigManger", "loadLoopQueryConfig: error ${throwable.message}")
                })
        } catch (e: Throwable) {
            LogUtils2.logError("TangramConfigManger", "loadLoopQueryConfig: exception = ${e.message}")
        }
    }

    fun loadDisableConfig(syncDisableToSdk: Boolean) {
        LogUtils2.logDebug("TangramConfigManger", "loadDisableConfig: start")
        try {
            val globalDomainConfigCtrl = getTangramConfigCtrl()
            if (globalDomainConfigCtrl == null) {
                LogUtils2.logWarn("TangramConfigManger", "loadDisableConfig: initGlobalDomainConfigCtrl is null")
                return
            }
            // Binds DisableConfigService to the aipaint_function_disable_config entry; both
            // loaders share the one controller from getTangramConfigCtrl.
            val disableConfigService = globalDomainConfigCtrl.create(DisableConfigService::class.java, "aipaint_function_disable_config", 1)
            val listObservable = disableConfigService.getDisableConfigData()
            if (listObservable == null) {
                LogUtils2.logWarn("TangramConfigManger", "loadDisableConfig: listObservable is null")
                return
            }
            listObservable.observeOn(Scheduler.io())
                .subscribeOn(Scheduler.io())
                .subscribe({ disableConfigList ->
                    LogUtils2.logDebug("TangramConfigManger", "loadDisableConfig: cloud size = ${disableConfigList?.size}, syncDisableToSdk = $syncDisableToSdk")
                    // Clearing on an empty result makes
                    // DisableFunctionConfig.getCacheDisableConfigList return null, so later checks
                    // fall back to status 0.
                    if (disableConfigList.isNullOrEmpty()) {
                        AppSettings.functionDisableConfig = ""
                    } else {
                        AppSettings.functionDisableConfig = disableConfigList.toJson3()
                    }
                    // The status is computed from the list just received rather than from the
                    // cache, though the cache has already been written at this point; with no
                    // matching rule, 0 is sent.
                    if (syncDisableToSdk) {
                        val disableStatus = DisableFunctionConfig.getFunctionDisable(disableConfigList)
                        BusinessBinderManager.updateDisableStatus(disableStatus)
                    }
                }, { throwable ->
                    LogUtils2.logError("TangramConfigManger", "loadDisableConfig: error ${throwable.message}")
                })
        } catch (e: Throwable) {
            // Exceptions thrown while setting up the subscription are logged and swallowed;
            // nothing is cached in that case.
            LogUtils2.logError("TangramConfigManger", "loadDisableConfig: exception = ${e.message}")
        }
    }
}
