/*
 * Decides whether features are disabled for the device's region from cached cloud rules.
 * TangramConfigManger stores the rule list as JSON in AppSettings; getCacheDisableConfigList
 * parses it back, getDisableConfigEntity picks this device's rule, and the public checks turn its
 * status string into an int or a flag test. A missing cache or no matching rule is treated as
 * status 0, and a thrown exception yields 0 or false.
 */
package com.oplus.aipaint.base.cloud

import app.prefs.AppSettings
import com.google.gson.reflect.TypeToken
import com.oplus.aipaint.common.utils.DeviceUtils
import com.oplus.aipaint.common.utils.LogUtils2
import com.oplus.aipaint.common.utils.jsonToBean
import com.oplus.aipaint.open.FlagUtils

/**
 * 禁用功能配置
 */
object DisableFunctionConfig {

    /**
     * Returns null instead of an empty list both when nothing has been cached and when the cached
     * JSON yields no entries, so callers need only one check.
     */
    private fun getCacheDisableConfigList(): List<DisableConfigEntity>? {
        val disableConfig = AppSettings.functionDisableConfig
        if (disableConfig.isEmpty()) {
            LogUtils2.logWarn("DisableFunctionConfig", "getCacheDisableConfigEntity: config isEmpty")
            return null
        }
        // An anonymous TypeToken subclass keeps the generic element type, so the JSON is read as a
        // list of DisableConfigEntity rather than untyped maps.
        val type = object : TypeToken<List<DisableConfigEntity>>() {}.type
        val disableConfigList = jsonToBean<List<DisableConfigEntity>>(disableConfig, type)

        if (disableConfigList.isNullOrEmpty()) {
            LogUtils2.logWarn("DisableFunctionConfig", "getCacheDisableConfigEntity: disableConfigList isNullOrEmpty")
            return null
        }
        LogUtils2.logDebug("DisableFunctionConfig", "getCacheDisableConfigEntity: size = ${disableConfigList.size}")
        return disableConfigList
    }

    @JvmStatic
    fun getDisableConfigEntity(): DisableConfigEntity? {
        val persistRegion = DeviceUtils.persistRegion
        val pipelineRegion = DeviceUtils.getPipelineRegion()
        val disableConfigList = getCacheDisableConfigList()

        if (disableConfigList.isNullOrEmpty()) {
            LogUtils2.logWarn("DisableFunctionConfig", "getDisableConfigEntity: disableConfigList isNullOrEmpty")
            return null
        }

        // Takes the first rule that matches: areaFlag 1 compares areaCode with the persist region,
        // areaFlag 0 with the pipeline region, and any other flag never matches; e.g. with persist
        // region A and pipeline region B, a rule {areaCode B, areaFlag 0} matches while {B, 1}
        // does not.
        val disableConfigEntity = disableConfigList.find { disableConfig ->
            (persistRegion == disableConfig.areaCode && disableConfig.areaFlag == 1) || (pipelineRegion == disableConfig.areaCode && disableConfig.areaFlag == 0)
        }

        LogUtils2.logDebug("DisableFunctionConfig", "getDisableConfigEntity: entity = $disableConfigEntity")
        return disableConfigEntity
    }

    @JvmStatic
    fun getDisableStatus(): Int {
        try {
            val disableConfigEntity = getDisableConfigEntity()
            // No matching rule gives 0; a status string that is not an integer makes toInt throw,
            // which the catch turns into 0.
            val disableStatus = disableConfigEntity?.status?.toInt() ?: 0
            LogUtils2.logInfo("DisableFunctionConfig", "getDisableStatus: $disableStatus")
            return disableStatus
        } catch (e: Throwable) {
            LogUtils2.logError("DisableFunctionConfig", "getDisableStatus: error ${e.message}")
        }
        return 0
    }

    @JvmStatic
    fun isAllFunctionDisable(): Boolean {
        try {
            // 3: 前端全部禁用
            val functionDisable = getDisableConfigEntity()?.status?.toInt() == 3
            LogUtils2.logWarn("DisableFunctionConfig", "isAllFunctionDisable: $functionDisable")
            return functionDisable
        } catch (e: Throwable) {
            LogUtils2.logError("DisableFunctionConfig", "isAllFunctionDisable: error ${e.message}")
        }
        return false
    }

    /**
     * Same region matching as getDisableConfigEntity, but on a list supplied by the caller, so
     * TangramConfigManger can compute the status from freshly fetched rules without reading the
     * cache.
     */
    @JvmStatic
    fun getFunctionDisable(disableConfigList: List<DisableConfigEntity>?): Int {
        try {
            val persistRegion = DeviceUtils.persistRegion
            val pipelineRegion = DeviceUtils.getPipelineRegion()

            if (disableConfigList.isNullOrEmpty()) {
                LogUtils2.logWarn("DisableFunctionConfig", "getFunctionDisable: disableConfigList isNullOrEmpty")
                return 0
            }
            val disableConfig = disableConfigList.find { disableConfig ->
                (persistRegion == disableConfig.areaCode && disableConfig.areaFlag == 1) || (pipelineRegion == disableConfig.areaCode && disableConfig.areaFlag == 0)
            }
            LogUtils2.logDebug("DisableFunctionConfig", "getFunctionDisable: status = ${disableConfig?.status}")
            return disableConfig?.status?.toInt() ?: 0
        } catch (e: Throwable) {
            LogUtils2.logError("DisableFunctionConfig", "getFunctionDisable: error ${e.message}")
        }
        return 0
    }

    @JvmStatic
    fun isDisableTypeOne(): Boolean {
        return isDisable(1)
    }

    @JvmStatic
    fun isDisableTypeTwo(): Boolean {
        return isDisable(2)
    }

    /**
     * 根据功能状态判断功能是否禁用
     * @param type 禁用功能类型
     */
    @JvmStatic
    fun isDisable(type: Int): Boolean {
        try {
            val disableConfigEntity = getDisableConfigEntity()
            // Without a matching rule the status defaults to 0 before FlagUtils tests it against
            // type.
            val status = disableConfigEntity?.status ?: "0"
            val isDisable = FlagUtils.isDisable(type, status.toInt())
            LogUtils2.logDebug("DisableFunctionConfig", "isDisable: $isDisable, type = $type, status = $status")
            return isDisable
        } catch (e: Throwable) {
            LogUtils2.logError("DisableFunctionConfig", "isDisable: type = $type, error ${e.message}")
        }
        return false
    }
}
