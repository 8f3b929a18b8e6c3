/*
 * Keeps one callback wrap per calling package and sends panel states, user events, disable status
 * and force-stop signals to those clients. Every public entry point posts its work to one
 * background HandlerThread, so reads and writes of the map run on that thread in the order they
 * were posted. An entry can be created by registerBinderCallback or by refreshBinderWrap, and the
 * two merge: registering keeps scenes already added, and refreshing keeps a registered callback.
 * Scene-targeted dispatch reaches only wraps whose scene set holds the scene, while broadcasts
 * reach every wrap.
 */
package com.oplus.aipaint.base.manager

import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Process
import com.oplus.aipaint.common.utils.AppLogger
import com.oplus.aipaint.common.utils.SpecialModeHelper
import com.oplus.aipaint.open.IAiPaintPanelServiceCallback
import java.util.HashSet
import java.util.concurrent.ConcurrentHashMap

object BusinessBinderManager {

    /**
     * Keyed by calling package, so there is at most one wrap per package and a second registration
     * replaces the callback instead of adding another.
     */
    private val binderCallbackMap = ConcurrentHashMap<String, BinderCallbackWrap>()

    /**
     * Created on first access through getBusinessHandler; the thread is started before its looper
     * is read, because getLooper waits only for a thread that is alive.
     */
    private val businessHandler by lazy {
        val thread = HandlerThread("business_handler_thread", Process.THREAD_PRIORITY_BACKGROUND)
        thread.start()
        // If no looper comes back, work falls back to the main thread instead of failing, and
        // posted tasks still run in order.
        val looper = thread.looper ?: Looper.getMainLooper().also {
            AppLogger.logWarn("BusinessBinderManager", "looper is null use main looper")
        }
        Handler(looper)
    }

    /**
     * 业务线程的 Handler，首次使用时创建 HandlerThread
     */
    private val getBusinessHandler: Handler
        get() = businessHandler

    /**
     * 解除其他包名的绑定
     * 发起解绑接口调用 → 提交任务到 Handler 队列 → 执行 removeOtherBinderCallbacks 清理逻辑
     */
    @JvmStatic
    fun removeBinderCallback(callPackage: String) {
        // Deferred to the business thread so the cleanup runs after any registration or refresh
        // posted earlier.
        getBusinessHandler.post {
            removeOtherBinderCallbacks(callPackage)
        }
    }

    /**
     * 保留当前请求包名对应的回调，更新数据结构
     * @param callPackage 要保留的包名
     */
    private fun removeOtherBinderCallbacks(callPackage: String) {
        AppLogger.logDebug("BusinessBinderManager", "removeBinderCallback: ${binderCallbackMap.size}, $callPackage")
        // Every entry except callPackage gets onForceStop, each inside its own runCatching so one
        // failing client does not stop the rest. For example, with packages A, B and C and
        // callPackage B, A and C are told to stop and the map then holds only B, or nothing if B
        // had no entry.
        binderCallbackMap.forEach {
            if (it.key != callPackage) {
                kotlin.runCatching {
                    it.value.callBack?.onForceStop()
                }.onFailure {
                    AppLogger.logError("BusinessBinderManager", "removeOtherBinderCallback: error ${it.message}")
                }
            }
        }
        // 保存要保留的绑定
        val newBinderCallbackWrap = binderCallbackMap[callPackage]
        // 清空现有集合
        binderCallbackMap.clear()
        // 重新添加要保留的绑定
        newBinderCallbackWrap?.let { binderCallbackMap[callPackage] = it }
    }

    /**
     * 注销回调
     */
    @JvmStatic
    fun unregisterBinderCallback(callPackage: String, callback: IAiPaintPanelServiceCallback) {
        getBusinessHandler.post {
            doUnregisterBinderCallback(callPackage, callback)
        }
    }

    /**
     * 注销操作
     */
    private fun doUnregisterBinderCallback(callPackage: String, callback: IAiPaintPanelServiceCallback) {
        AppLogger.logDebugLazy("BusinessBinderManager") {
            "registerBinderCallback, callPackage: ${
                AppLogger.maskString(
                    callPackage
                )
            }, callback: $callback"
        }
        // Removes the whole entry, including its scenes; the callback argument is only logged and
        // is not compared with the stored one.
        binderCallbackMap.remove(callPackage)
    }

    /**
     * 更新禁用状态
     */
    @JvmStatic
    fun updateDisableStatus(status: Int) {
        // This size is read on the caller's thread before the posted task runs, so it may differ
        // from what the task sees.
        AppLogger.logDebug("BusinessBinderManager", "updateDisableStatus: binderCallbackMap size = ${binderCallbackMap.size}, status = $status")
        getBusinessHandler.post {
            notifyDisableStatus(status)
        }
    }

    /**
     * 更新状态方法
     */
    private fun notifyDisableStatus(status: Int) {
        binderCallbackMap.forEach {
            kotlin.runCatching {
                // Sent to every wrap regardless of scenes, with an empty scene name and the status
                // under the key disableStatus.
                it.value.callBack?.onUserEvent("", "eventDisableStatus_v1", Bundle().also {
                    it.putInt("disableStatus", status)
                })
            }.onFailure {
                AppLogger.logError("BusinessBinderManager", "notifyDisableStatus: error ${it.message}")
            }
        }
    }

    /**
     * 重置监听
     */
    @JvmStatic
    fun reset() {
        // Both tasks go to the same queue, so every client receives onForceStop before the map is
        // cleared.
        forceStop()
        getBusinessHandler.post {
            clearBinderCallbacks()
        }
        // Runs at once on the caller's thread, so it can finish before the queued stop and clear
        // tasks.
        SpecialModeHelper.unregisterObservers()
    }

    /**
     * 清空所有回调数据
     */
    private fun clearBinderCallbacks() {
        binderCallbackMap.clear()
    }

    /**
     * 通知所有
     * @param code 返回消息码
     * @param errorMsg 返回错误消息
     */
    @JvmStatic
    fun notifyAiPaintPanelState(code: Int, errorMsg: String?) {
        getBusinessHandler.post {
            notifyAllAiPaintPanelState(code, errorMsg)
        }
    }

    /**
     * 通知所有
     */
    private fun notifyAllAiPaintPanelState(code: Int, errorMsg: String?) {
        binderCallbackMap.forEach {
            val callbackWrap = it.value
            AppLogger.logDebug("BusinessBinderManager", "notifyAllAiPaintPanelState: code = $code, errorMsg = $errorMsg")
            kotlin.runCatching {
                // Broadcast to all wraps with an empty scene name, unlike
                // dispatchAiPaintPanelState, which filters by scene.
                callbackWrap.callBack?.onAiPaintPanelState("", code, errorMsg)
            }.onFailure {
                AppLogger.logError("BusinessBinderManager", "notifyAllAiPaintPanelState: error ${it.message}")
            }
        }
    }

    /**
     * 通知具体
     * @param sceneName 场景名称
     * @param code 代码
     * @param errorMsg 错误消息
     */
    @JvmStatic
    fun notifySceneAiPaintPanelState(requestId: String?, sceneName: String, code: Int, errorMsg: String?) {
        getBusinessHandler.post {
            dispatchAiPaintPanelState(sceneName, code, errorMsg, requestId)
        }
    }

    /**
     * 提供给客户端界面状态回调方法，有两个不同的方法
     */
    private fun dispatchAiPaintPanelState(sceneName: String, code: Int, errorMsg: String?, requestId: String?) {
        AppLogger.logDebug("BusinessBinderManager", "onAiPaintPanelState: sceneName = $sceneName, code = $code, errorMsg = $errorMsg size: ${binderCallbackMap.size}")
        binderCallbackMap.forEach {
            val callbackWrap = it.value
            // Only wraps that claimed this scene through refreshBinderWrap are notified, and every
            // matching wrap is called, not just the first.
            if (callbackWrap.sceneNameSet.contains(sceneName)) {
                AppLogger.logWarn("BusinessBinderManager", "onAiPaintPanelState: exist")
                kotlin.runCatching {
                    // A non-empty requestId selects the Ex variant that carries it; null or empty
                    // falls back to the plain call.
                    if (!requestId.isNullOrEmpty()) {
                        callbackWrap.callBack?.onAiPaintPanelStateEx(requestId, sceneName, code, errorMsg)
                    } else {
                        callbackWrap.callBack?.onAiPaintPanelState(sceneName, code, errorMsg)
                    }
                }.onFailure {
                    AppLogger.logError("BusinessBinderManager", "onAiPaintPanelState: sceneName = $sceneName, error ${it.message}")
                }
            }
        }
    }

    /**
     * 停止
     *
     * @param callPackage 呼叫包，为空时停止所有
     */
    @JvmStatic
    private fun forceStop(callPackage: String? = null) {
        getBusinessHandler.post {
            handleForceStop(callPackage)
        }
    }

    /**
     * 强制停止
     */
    private fun handleForceStop(callPackage: String?) {
        AppLogger.logDebug("BusinessBinderManager", "onForceStop... ${AppLogger.maskString(callPackage)} ${binderCallbackMap.size}")
        kotlin.runCatching {
            // A named package is stopped only if it has an entry. Null stops every entry, each
            // wrapped separately so one failure does not skip the rest, while the outer
            // runCatching covers the single-package case.
            if (callPackage != null) {
                binderCallbackMap[callPackage]?.callBack?.onForceStop()
            } else {
                for (data in binderCallbackMap) {
                    AppLogger.logDebug("BusinessBinderManager", "onForceStop... ${data.value.callBack != null}")
                    kotlin.runCatching {
                        data.value.callBack?.onForceStop()
                    }.onFailure {
                        AppLogger.logError("BusinessBinderManager", "onForceStop() error ${it.message}")
                    }
                }
            }
        }.onFailure {
            AppLogger.logError("BusinessBinderManager", "onForceStop() error ${it.message}")
        }
    }

    /**
     * 对外抛出的回调接口
     */
    @JvmStatic
    fun sendUserEvent(requestId: String?, sceneName: String, event: String, bundle: Bundle?, callback: ((Bundle?) -> Unit)?) {
        AppLogger.logDebug("BusinessBinderManager", "onUserEvent: binderCallbackMap size = ${binderCallbackMap.size}")
        getBusinessHandler.post {
            dispatchUserEvent(callback, sceneName, event, requestId, bundle)
        }
    }

    /**
     * onUserEvent
     */
    private fun dispatchUserEvent(function: ((Bundle?) -> Unit)?, sceneName: String, event: String, requestId: String?, extraData: Bundle?) {
        binderCallbackMap.forEach {
            val callbackWrap = it.value
            // Picks the first wrap in map iteration order whose scenes contain sceneName;
            // ConcurrentHashMap keeps no fixed order, so when two packages claim one scene, which
            // one is chosen is not defined.
            if (callbackWrap.sceneNameSet.contains(sceneName)) {
                AppLogger.logDebugLazy("BusinessBinderManager") {
                    "onUserEvent: sceneName = $sceneName, event = $event,callback = ${callbackWrap.callBack != null}, "
                }
                kotlin.runCatching {
                    val result: Bundle? = if (!requestId.isNullOrEmpty()) {
                        callbackWrap.callBack?.onUserEventEx(requestId, sceneName, event, extraData)
                    } else {
                        callbackWrap.callBack?.onUserEvent(sceneName, event, extraData)
                    }
                    AppLogger.logInfoLazy("BusinessBinderManager") { "onUserEvent: result = $result" }
                    // The client's returned Bundle, possibly null, is handed back; on failure null
                    // is passed instead, so function runs exactly once per dispatch.
                    function?.invoke(result)
                }.onFailure {
                    AppLogger.logError(
                        "BusinessBinderManager",
                        "onUserEvent: sceneNameSet: ${callbackWrap.sceneNameSet} error: ${it.message}"
                    )
                    function?.invoke(null)
                }
                // Stops after the first match, so other wraps with the same scene are not called.
                return
            }
        }
        // No wrap claims the scene, so the caller still gets a null result.
        function?.invoke(null)
    }

    /**
     * 刷新BinderWrap
     */
    @JvmStatic
    fun refreshBinderWrap(callPackage: String, sceneName: String) {
        getBusinessHandler.post {
            refreshBinderWrapMap(callPackage, sceneName)
        }
    }

    /**
     * 刷新BinderWrap类
     */
    private fun refreshBinderWrapMap(callPackage: String, sceneName: String) {
        // An existing wrap keeps its callback and gains the scene; a set holds each name once, so
        // refreshing the same scene twice changes nothing.
        val isExist = binderCallbackMap[callPackage] != null
        if (isExist) {
            binderCallbackMap[callPackage]?.sceneNameSet?.add(sceneName)
            AppLogger.logDebugLazy("BusinessBinderManager") {
                "refreshBinderWrapMap,exist,callPackage: ${
                    AppLogger.maskString(
                        callPackage
                    )
                }, sceneName: $sceneName"
            }
        } else {
            // Creates a wrap with no callback so scenes can be recorded before the package
            // registers; callBack?. calls on it do nothing until registration fills it in.
            binderCallbackMap[callPackage] = BinderCallbackWrap().also {
                it.callBack = null
            }
            binderCallbackMap[callPackage]?.sceneNameSet?.add(sceneName)
            AppLogger.logDebugLazy("BusinessBinderManager") {
                "refreshBinderWrapMap, create,callPackage: ${
                    AppLogger.maskString(
                        callPackage
                    )
                }, sceneName: $sceneName"
            }
        }
    }

    /**
     * 注册回调
     */
    @JvmStatic
    fun registerBinderCallback(callPackage: String, callback: IAiPaintPanelServiceCallback) {
        getBusinessHandler.post {
            doRegisterBinderCallback(callPackage, callback)
        }
    }

    /**
     * 注册回调操作
     */
    private fun doRegisterBinderCallback(callPackage: String, callback: IAiPaintPanelServiceCallback) {
        // Re-registering replaces only the callback and keeps the scenes added by
        // refreshBinderWrap.
        val isExist = binderCallbackMap[callPackage] != null
        if (isExist) {
            binderCallbackMap[callPackage]?.callBack = callback
            AppLogger.logDebug("BusinessBinderManager", "registerBinderCallback replace callPackage: ${AppLogger.maskString(callPackage)}")
        } else {
            // A new wrap starts with an empty scene set, so scene-targeted dispatch skips it until
            // refreshBinderWrap adds a scene, while broadcasts and force-stop still reach it.
            binderCallbackMap[callPackage] = BinderCallbackWrap().also {
                it.callBack = callback
            }
            AppLogger.logDebug("BusinessBinderManager", "registerBinderCallback create callPackage: ${AppLogger.maskString(callPackage)}")
        }
    }
}
