/*
 * Reads device mode switches from system settings and user state: children mode, super power save,
 * the breath-mode flag and whether the current user is the system user. Each settings read treats
 * a missing value as off. Two lazily created ContentObserver fields let callers hear when the
 * breath-mode or power-save setting changes; observeZenMode and observeSuperPowerSaveMode register
 * them and unregisterObservers removes both.
 */
package com.oplus.aipaint.common.utils

import android.content.Context
import android.database.ContentObserver
import android.net.Uri
import android.os.UserManager
import android.provider.Settings
import com.oplus.wrapper.provider.Settings as OplusSettings

private const val TAG = "SpecialModeHelper"

object SpecialModeHelper {
    /**
     * Each observer is created on the first observe call and kept afterwards, so its callback is
     * the one passed on that first call.
     */
    private var zenModeObserver: ContentObserver? = null
    private var powerSaveObserver: ContentObserver? = null

    /**
     * 儿童模式是否开启
     *
     * @return
     */
    @JvmStatic
    fun isChildrenModeOn(): Boolean {
        val isOpen = Settings.Global.getInt(AppContextHolder.applicationContext.contentResolver, "children_mode_on", 0)
        LogUtils2.logDebug(TAG, "isChildrenModeOn: $isOpen")
        return isOpen == 1
    }

    @JvmStatic
    fun isSupperPowerSaveMode(): Boolean {
        val isSupperPowerSaveMode = Settings.System.getInt(AppContextHolder.applicationContext.contentResolver, "super_powersave_mode_state", 0)
        LogUtils2.logDebug(TAG, "isSupperPowerSaveMode: $isSupperPowerSaveMode")
        return isSupperPowerSaveMode == 1
    }

    /**
     * 是不是主用户
     *
     * @return 取不到UserManager时默认是主用户
     */
    @JvmStatic
    fun isSystemUser(): Boolean {
        val userManager = AppContextHolder.applicationContext.getSystemService(Context.USER_SERVICE) as? UserManager
        var isSystemUser = true
        if (userManager != null) {
            isSystemUser = userManager.isSystemUser()
            LogUtils2.logDebug(TAG, "isSystemUser: $isSystemUser")
        }
        return isSystemUser
    }

    /**
     * @return 呼吸灯模式
     */
    @JvmStatic
    fun isZenMode(): Boolean {
        var value = false
        kotlin.runCatching {
            // Any failure of the OplusSettings read is logged and reported as false.
            value = OplusSettings.Secure.getIntForUser(AppContextHolder.applicationContext.contentResolver, "op_breath_mode_status", 0) == 1
        }.onFailure {
            LogUtils2.logError(TAG, "isZenMode error, ${it.message}")
        }
        LogUtils2.logDebug(TAG, "isZenMode: $value")
        return value
    }

    @JvmStatic
    fun observeZenMode(callback: (Boolean) -> Unit) {
        if (zenModeObserver == null) {
            // A null Handler means onChange is not posted to the main thread, so callback runs on
            // whatever thread delivers the change.
            zenModeObserver = object : ContentObserver(null) {
                override fun onChange(selfChange: Boolean) {
                    LogUtils2.logDebug(TAG, "observeZenMode onChange $selfChange")
                    callback(isZenMode())
                }
            }
        }
        val localZenModeObserver = zenModeObserver ?: return
        // The URI is built for the same key isZenMode reads, and notifyForDescendants is false, so
        // only that exact setting triggers onChange.
        val uri: Uri = Settings.Secure.getUriFor("op_breath_mode_status")
        kotlin.runCatching {
            AppContextHolder.applicationContext.contentResolver.registerContentObserver(uri, false, localZenModeObserver)
        }.onFailure {
            LogUtils2.logError(TAG, "observeZenMode error $it")
        }
    }

    /**
     * Shared with observeSuperPowerSaveMode so the observed URI matches the key read by
     * isSupperPowerSaveMode.
     */
    @JvmStatic
    val superPowerSaveUri: Uri
        get() = Settings.System.getUriFor("super_powersave_mode_state")

    @JvmStatic
    fun observeSuperPowerSaveMode(callback: (Boolean) -> Unit) {
        if (powerSaveObserver == null) {
            powerSaveObserver = object : ContentObserver(null) {
                override fun onChange(selfChange: Boolean) {
                    val isPowerSave = isSupperPowerSaveMode()
                    LogUtils2.logDebug(TAG, "supper power change:$isPowerSave")
                    callback(isPowerSave)
                }
            }
        }
        val localPowerModeObserver = powerSaveObserver ?: return
        val uri: Uri = superPowerSaveUri
        kotlin.runCatching {
            AppContextHolder.applicationContext.contentResolver.registerContentObserver(uri, false, localPowerModeObserver)
        }.onFailure {
            LogUtils2.logError(TAG, "observeSupperPowerSaveMode error ${it.message}")
        }
    }

    @JvmStatic
    fun unregisterObservers() {
        // The two unregister calls sit in separate runCatching blocks, so a failure on one still
        // lets the other run, and a null observer is skipped. The fields are not cleared, so a
        // later observe call registers the same objects again.
        kotlin.runCatching {
            val localPowerModeObserver = powerSaveObserver ?: return@runCatching
            AppContextHolder.applicationContext.contentResolver.unregisterContentObserver(localPowerModeObserver)
        }

        kotlin.runCatching {
            val localZenModeObserver = zenModeObserver ?: return@runCatching
            AppContextHolder.applicationContext.contentResolver.unregisterContentObserver(localZenModeObserver)
        }
    }
}
