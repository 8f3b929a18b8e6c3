/*
 * Decides whether the settings entrance is shown: only when the current user is not a multi-system
 * user, the secrecy feature is off and DisableFunctionConfig.isAllFunctionDisable() is false.
 */
package com.oplus.aipaint.settings.provider

import com.oplus.aipaint.base.cloud.DisableFunctionConfig
import com.oplus.aipaint.base.utils.AppSecrecyFeatureUtils
import com.oplus.aipaint.common.utils.LogUtils2
import com.oplus.multiuser.OplusMultiUserManager
import com.oplus.wrapper.os.UserHandle

object SettingEntranceConfig {
    /**
     * The user and secrecy checks run once, on first read, and then stay cached; isCloudEnabled is
     * read again on every call.
     */
    private val multiSystemLazy = lazy {
        OplusMultiUserManager.getInstance().isMultiSystemUserId(UserHandle.myUserId())
    }
    private val isMultiSystem: Boolean get() = multiSystemLazy.value

    private val isCloudEnabled: Boolean get() = DisableFunctionConfig.isAllFunctionDisable()

    private val secureLazy = lazy {
        AppSecrecyFeatureUtils.isSecrecyOpen()
    }
    private val isSecure: Boolean get() = secureLazy.value

    /**
     * 是否显示设置入口
     */
    @JvmStatic
    fun isShowSettingEntrance(): Boolean {
        val result = !isMultiSystem && !isSecure && !isCloudEnabled
        LogUtils2.logDebug("SettingEntranceConfig", "isShowSettingEntrance:$result")
        return result
    }
}
