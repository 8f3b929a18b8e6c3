/*
 * Stores app-wide flags and strings in shared preferences through PrefUtil, one key per property,
 * and exposes them to Java as static members via @JvmStatic. Most getters read the preference on
 * each access and fall back to a fixed default. loginId and uxPlanSwitch keep an in-memory copy
 * after their first read. The uxPlanSwitch and isWatermarkOpen setters write only when
 * FlavorUtils.isFeatureEnabled() is true.
 */
package app.prefs

import com.oplus.aipaint.base.utils.AppSecrecyFeatureUtils
import com.oplus.aipaint.base.utils.FlavorUtils
import com.oplus.aipaint.common.utils.AppContextHolder
import com.oplus.aipaint.common.utils.PrefUtil

object AppSettings {

    /**
     * Stays null until uxPlanSwitch is first read or written; after that, reads come from here
     * instead of PrefUtil.
     */
    private var uxPlanSwitchCache: Boolean? = null

    @JvmStatic
    var allowNetworkStatus: Boolean
        get() {
            return PrefUtil.getValue("allow_network_status", false)
        }

        set(value) {
            PrefUtil.setValue("allow_network_status", value)
        }

    @JvmStatic @get:JvmName("functionOpenStatusValue") @set:JvmName("functionOpenStatusValue")
    var functionOpenStatus: Boolean
        get() {
            // When nothing is stored, the feature counts as open exactly when the device is in
            // sell mode.
            return PrefUtil.getValue("function_open_status", AppSecrecyFeatureUtils.isSellMode(AppContextHolder.getApplicationContext()))
        }

        set(isOpen) {
            PrefUtil.setValue("function_open_status", isOpen)
        }

    @JvmStatic
    var functionDisableConfig: String
        get() {
            return PrefUtil.getValue("function_disable_config", "")
        }

        set(config) {
            PrefUtil.setValue("function_disable_config", config)
        }

    @JvmStatic
    var hasShowChartDialog: Boolean
        get() {
            return PrefUtil.getValue("has_show_chart_dialog", false)
        }

        set(hasShowChartDialog) {
            PrefUtil.setValue("has_show_chart_dialog", hasShowChartDialog)
        }

    @JvmStatic
    var hasShowChartRealDialog: Boolean
        get() {
            return PrefUtil.getValue("has_show_chart_real_dialog", false)
        }

        set(hasShowChartDialog) {
            PrefUtil.setValue("has_show_chart_real_dialog", hasShowChartDialog)
        }

    @JvmStatic
    var hasShowStylizationDialog: Boolean
        get() {
            return PrefUtil.getValue("has_show_stylization_dialog", false)
        }

        set(hasShowStylizationDialog) {
            PrefUtil.setValue("has_show_stylization_dialog", hasShowStylizationDialog)
        }

    @JvmStatic
    var hasShowStylizationRealDialog: Boolean
        get() {
            return PrefUtil.getValue("has_show_stylization_real_dialog", false)
        }

        set(hasShowStylizationDialog) {
            PrefUtil.setValue("has_show_stylization_real_dialog", hasShowStylizationDialog)
        }

    @JvmStatic
    var queryLoopConfig: String
        get() {
            return PrefUtil.getValue("query_loop_config", "")
        }

        set(config) {
            PrefUtil.setValue("query_loop_config", config)
        }

    @JvmStatic
    var exportTipsShowCount: Int
        get() {
            // Reading the value as a Number and narrowing it with toInt() lets any numeric value
            // stored under the key convert, rather than fail a direct Int cast.
            return (PrefUtil.getValue("export_tips_show_count", 0) as Number).toInt()
        }

        set(count) {
            PrefUtil.setValue("export_tips_show_count", count)
        }

    @JvmStatic
    var exportTipsStatus: Boolean
        get() {
            // Unlike the other flags here, this one reads true until something stores false.
            return PrefUtil.getValue("export_tips_status", true)
        }

        set(status) {
            PrefUtil.setValue("export_tips_status", status)
        }

    private var loginIdCache: String? = null

    @JvmStatic
    val loginId: String?
        get() {
            // Once a non-null value is read, even the empty default, it stays cached and later
            // calls never consult PrefUtil again.
            return loginIdCache ?: (PrefUtil.getValue("login_id", "") as String?).also { loginIdCache = it }
        }

    @JvmStatic @get:JvmName("uxPlanSwitchValue") @set:JvmName("uxPlanSwitchValue")
    var uxPlanSwitch: Boolean
        get() {
            return uxPlanSwitchCache ?: PrefUtil.getValue("ux_plan_switch", false).also { uxPlanSwitchCache = it }
        }

        set(isOpen) {
            // If the flavor check fails, the call is ignored: neither the cache nor the preference
            // changes, so the getter keeps returning the old value.
            if (FlavorUtils.isFeatureEnabled()) {
                uxPlanSwitchCache = isOpen
                PrefUtil.setValue("ux_plan_switch", isOpen)
            }
        }

    @JvmStatic @get:JvmName("isWatermarkOpenValue") @set:JvmName("isWatermarkOpenValue")
    var isWatermarkOpen: Boolean
        get() {
            return PrefUtil.getValue("watermark_open_status", false)
        }

        set(isOpen) {
            // This uses the same flavor gate as uxPlanSwitch, but there is no cache, so reads
            // always go to the preference.
            if (FlavorUtils.isFeatureEnabled()) {
                PrefUtil.setValue("watermark_open_status", isOpen)
            }
        }

    @JvmStatic
    var shouldShowPrivacyPolicyAlert: Boolean
        get() {
            // In sell mode this returns false whatever is stored, although the setter still
            // writes; the stored value takes effect only outside sell mode.
            if (AppSecrecyFeatureUtils.isSellMode(AppContextHolder.getApplicationContext())) {
                return false
            }
            return PrefUtil.getValue("show_privacy_policy_alert", true)
        }

        set(needShowPrivacyDialog) {
            PrefUtil.setValue("show_privacy_policy_alert", needShowPrivacyDialog)
        }

    // Callers use these vars in Java accessor form too.
    fun shouldShowPrivacyPolicyAlert() = shouldShowPrivacyPolicyAlert
    fun getFunctionOpenStatus() = functionOpenStatus
    fun setFunctionOpenStatus(isOpen: Boolean) { functionOpenStatus = isOpen }
    fun getUxPlanSwitch() = uxPlanSwitch
    fun setUxPlanSwitch(isOpen: Boolean) { uxPlanSwitch = isOpen }
    fun isWatermarkOpen() = isWatermarkOpen
    fun setWatermarkOpen(isOpen: Boolean) { isWatermarkOpen = isOpen }
}
