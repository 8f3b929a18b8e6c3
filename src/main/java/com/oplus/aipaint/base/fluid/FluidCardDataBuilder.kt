/*
 * Builds the JSON business data for a generation-progress card from a GenerateState and a
 * chart-or-image flag. Each JSONObject extension writes one group of keys (progress, title,
 * capsule, status animation, click target) into the caller's object, and the plain static wrappers
 * at the end group them under the names the controller calls. Several groups write the same keys
 * ("title", "subtitle", "right_capsule_text", "close_text") with identical values, so calling them
 * in any order gives the same result. Text is resolved from string resources on every call, which
 * is what lets refreshLocalizedText rebuild it.
 */
package com.oplus.aipaint.base.fluid

import com.oplus.aipaint.base.R
import com.oplus.aipaint.base.background.GenerateState
import com.oplus.aipaint.common.utils.AppContextHolder
import com.oplus.aipaint.common.utils.LogUtils2
import org.json.JSONObject

object FluidCardDataBuilder {

    @JvmStatic
    fun JSONObject.putCapsule(state: GenerateState, isChart: Boolean){
        put("left_capsule_icon", getIconPath(isChart))
        // Only one right-capsule part is visible at a time: an icon for Success or Failed, text
        // for Normal, and neither while Generating.
        when(state){
            is GenerateState.Generating -> {
                put("show_right_capsule_image", false)
                put("show_right_capsule_text", false)
            }
            is GenerateState.Success -> { // IMAGE
                put("show_right_capsule_image", true)
                put("show_right_capsule_text", false)
                put("right_capsule_icon", "assets/images/generate_success_icon.svg")
            }
            is GenerateState.Failed -> { // IMAGE
                put("show_right_capsule_image", true)
                put("show_right_capsule_text", false)
                put("right_capsule_icon", "assets/images/generate_fail_icon.svg")
            }
            is GenerateState.Normal -> { // TEXT
                put("show_right_capsule_image", false)
                put("show_right_capsule_text", true)
                put("right_capsule_text", getSubtitle(state, isChart))
            }
        }
    }

    @JvmStatic
    fun JSONObject.putDeeplink(deeplinkUri: String) {
        LogUtils2.logDebug("FluidCardDataBuilder", "configDeeplink:$deeplinkUri")
        val action = deeplinkUri.removePrefix("nativeapp://")
        LogUtils2.logDebug("FluidCardDataBuilder", "action:$action")
        put("action_path", action)
        if (deeplinkUri.isNotEmpty()) {
            put("click_type", "message")
            put("click_uri", "com.oplus.aipaint.base.fluid.card.provider")
        }else {
            // With org.json, putting null removes any existing "click_type" mapping instead of
            // storing a JSON null.
            put("click_type", null)
            put("click_uri", "")
        }
    }

    @JvmStatic
    fun JSONObject.putProgress(state: GenerateState) {
        if (state is GenerateState.Generating) {
            put("show_progress", true)
            val progress = state.progress
            // A progress of 45 gives "45%" for display and 45 as the numeric value.
            put("format_progress_value", "$progress%")
            put("progress_value", progress)
        }else {
            put("show_progress", false)
            put("format_progress_value", "0%")
            put("progress_value", 0)
        }
    }

    @JvmStatic
    fun JSONObject.putCardStatus(state: GenerateState, isChart: Boolean, deeplinkUri: String) {
        put("card_icon", getIconPath(isChart))
        when(state) {
            is GenerateState.Generating -> {
                put("show_status_lottie", false)
                put("show_close_button", false)
            }
            is GenerateState.Success -> {
                put("show_status_lottie", true)
                put("show_close_button", false)
                put("card_status_lottie", "assets/lottie/generate_success_lottie.json")
            }
            is GenerateState.Failed -> {
                put("card_status_lottie", "assets/lottie/generate_fail_lottie.json")
                put("close_text", getStringRes(R.string.close))
                // A failed card with a click target shows the fail animation; without one it shows
                // a close button instead, so the card can still be dismissed.
                if (deeplinkUri.isNotEmpty()) {
                    put("show_status_lottie", true)
                    put("show_close_button", false)
                } else {
                    put("show_status_lottie", false)
                    put("show_close_button", true)
                }
            }
            is GenerateState.Normal -> {
                put("show_status_lottie", false)
                put("show_close_button", false)
            }
        }
    }

    @JvmStatic
    fun JSONObject.putTitle(
        state: GenerateState, isChart: Boolean
    ) {
        val titleText = getTitleText(state, isChart)
        put("title", titleText)
        put("subtitle", getSubtitle(state, isChart))
        // The subtitle is hidden only in the Normal state, where it would repeat the title's
        // feature name.
        put("show_subtitle", state !is GenerateState.Normal)
    }

    @JvmStatic
    fun getIconPath(isChart: Boolean): String {
        return if (isChart) "assets/images/chart.svg" else "assets/images/stylization.svg"
    }

    @JvmStatic
    fun getStringRes(resId: Int): String {
        return AppContextHolder.applicationContext.getString(resId)
    }

    @JvmStatic
    fun getSubtitle(state: GenerateState, isChart: Boolean): String {
        return when {
            state is GenerateState.Failed -> when {
                // Code 429 with a positive limit formats the limit into the quota message, e.g.
                // limit 20 is passed as "20"; a limit of 0 or less falls back to the failure's own
                // message resource.
                state.code== 429 && state.limit > 0 ->
                    AppContextHolder.instance.resources
                        .getString(R.string.current_month_image_use_end_v1, state.limit.toString())
                else -> getStringRes(state.msgResId)
            }
            else -> {
                // Every non-failed state uses the feature name as its subtitle, the same text
                // getTitleText returns for Normal.
                if (isChart) getStringRes(R.string.home_chart_func)
                else getStringRes(R.string.home_style_func_v2)
            }
        }
    }

    @JvmStatic
    fun getTitleText(state: GenerateState, isChart: Boolean): String {
        return when(state) {
            is GenerateState.Generating -> if (isChart) getStringRes(R.string.chart_being_generated)
            else getStringRes(R.string.image_being_generated)
            is GenerateState.Success -> getStringRes(R.string.task_success)
            is GenerateState.Failed -> getStringRes(R.string.drawing_task_failed)
            is GenerateState.Normal -> getStringRes(
                if (isChart) R.string.home_chart_func
                else R.string.home_style_func_v2
            )
        }
    }

    @JvmStatic
    fun JSONObject.putCompactTitle(state: GenerateState, isChart: Boolean) {
        val titleText = getTitleText(state, isChart)
        put("title", titleText)
        put("subtitle", getSubtitle(state, isChart))
        // This runs after putCapsule in putSecondaryInfo, so it overwrites the capsule text; for
        // Normal both writes hold the same string.
        put("right_capsule_text", getSubtitle(state, isChart))
        put("close_text", getStringRes(R.string.close))
    }

    // The names the controller calls, joined to the builders above.
    @JvmStatic
    fun putStateInfo(data: JSONObject, state: GenerateState) = data.putProgress(state)

    @JvmStatic
    fun putPrimaryInfo(data: JSONObject, state: GenerateState, isChart: Boolean) = data.putTitle(state, isChart)

    @JvmStatic
    fun putSecondaryInfo(data: JSONObject, state: GenerateState, isChart: Boolean) {
        data.putCapsule(state, isChart)
        data.putCompactTitle(state, isChart)
    }

    @JvmStatic
    fun putActionInfo(data: JSONObject, state: GenerateState, isChart: Boolean, deeplinkUri: String) =
        data.putCardStatus(state, isChart, deeplinkUri)

    @JvmStatic
    @JvmName("putDeeplinkInfo")
    fun putDeeplink(data: JSONObject, deeplinkUri: String) = data.putDeeplink(deeplinkUri)

    @JvmStatic
    fun refreshLocalizedText(data: JSONObject, state: GenerateState, isChart: Boolean) {
        // Only the text-bearing groups are rewritten; progress, status animation and click target
        // keep their existing values.
        putPrimaryInfo(data, state, isChart)
        putSecondaryInfo(data, state, isChart)
    }
}
