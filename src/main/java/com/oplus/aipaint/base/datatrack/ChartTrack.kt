/*
 * Sends chart-feature analytics: every public method returns at once when the track params are
 * null, and otherwise forwards to DataTrackReporter with a panel and an action describing the user
 * event. Wherever a feature argument is passed it is "chart". Clicks, generation begin and content
 * are reported on the caller's thread. Generation end and page exposure are launched on
 * CoroutineScopes.ioScope, so they may run after the method returns. Content capture is further
 * gated by the UX plan switch in AppSettings.
 */
package com.oplus.aipaint.base.datatrack

import com.oplus.aipaint.common.utils.CoroutineScopes
import com.oplus.aipaint.common.utils.LogUtils2
import app.prefs.AppSettings
import kotlinx.coroutines.launch

/**
 * 图表埋点
 */
object ChartTrack {
    private const val TAG = "ChartTrack"

    /**
     * 点击prompt框生成图片
     */
    @JvmStatic
    fun trackGenerateBegin(track: ImageInfoTrackParams?, chartStyle: String?, chartType: String) {
        // A null track means there is no tracking context, so nothing is logged or reported.
        track ?: return
        LogUtils2.logDebug(
            TAG,
            "trackGenerateBegin chartType: $chartType"
        )
        // A null style is sent as an empty string so the reporter always receives non-null text.
        DataTrackReporter.reportBegin(track, "chart", chartStyle ?: "", chartType)
    }

    /**
     * 采集输入内容和输出内容
     */
    @JvmStatic
    fun trackGenerateContent(
        track: ImageInfoTrackParams?,
        inputContent: String?,
        outputContent: String?
    ) {
        track ?: return
        // Input and output text is reported only while the UX plan switch is on; otherwise the
        // call does nothing.
        if (AppSettings.getUxPlanSwitch()) {
            // Null input or output is sent as an empty string rather than skipped.
            DataTrackReporter.reportContent(track, inputContent ?: "", outputContent ?: "")
        }
    }

    /**
     * 生图结束
     */
    @JvmStatic
    fun trackGenerateEnd(
        track: ImageInfoTrackParams?,
        isSuccess: Boolean,
        failStage: String = "",
        failReason: String? = "",
        chartStyle: String? = "",
        chartType: String = ""
    ) {
        track ?: return
        LogUtils2.logDebug(
            TAG,
            "trackGenerateEnd isSuccess: $isSuccess, failStage: $failStage, failReason: $failReason, chartType: $chartType"
        )
        // Fire-and-forget launch on the IO scope, so this report may land after clicks reported
        // later from the same thread.
        CoroutineScopes.ioScope.launch {
            DataTrackReporter.reportEnd(
                track,
                "chart",
                isSuccess,
                failStage,
                failReason ?: "",
                chartStyle ?: "",
                chartType
            )
        }
    }

    /**
     * 取消生图
     */
    @JvmStatic
    fun trackCancel(track: ImageInfoTrackParams?, clickPanel: String, chartType: String) {
        track ?: return
        // Cancel and close share the same shape; only the action string differs, and the panel
        // comes from the caller.
        DataTrackReporter.reportClick(
            track,
            clickPanel,
            "cancel",
            "",
            "chart",
            chartType
        )
    }

    /**
     * 关闭
     */
    @JvmStatic
    fun trackClose(track: ImageInfoTrackParams?, clickPanel: String, chartType: String) {
        track ?: return
        DataTrackReporter.reportClick(
            track,
            clickPanel,
            "close",
            "",
            "chart",
            chartType
        )
    }

    /**
     * 点击导出按钮
     */
    @JvmStatic
    fun trackExport(track: ImageInfoTrackParams?, chartType: String) {
        track ?: return
        // The empty argument after the action is an extra value that plain clicks leave blank;
        // only trackSaveUpdate fills it.
        DataTrackReporter.reportClick(
            track,
            "chart_panel",
            "export",
            "",
            "chart",
            chartType
        )
    }

    /**
     * 点击导出菜单
     */
    @JvmStatic
    fun trackExportMenu(track: ImageInfoTrackParams?, chartType: String?, type: String) {
        track ?: return
        // The chosen menu item becomes the action, and a null chartType is sent as an empty
        // string.
        DataTrackReporter.reportClick(
            track,
            "export_menu",
            type,
            "",
            "chart", chartType ?: ""
        )
    }

    /**
     * 点击插入按钮
     */
    @JvmStatic
    fun trackInsert(track: ImageInfoTrackParams?, chartType: String) {
        track ?: return
        DataTrackReporter.reportClick(
            track,
            "chart_panel",
            "insert",
            "",
            "chart",
            chartType
        )
    }

    /**
     * 点击修改按钮
     */
    @JvmStatic
    fun trackModify(track: ImageInfoTrackParams?, chartType: String) {
        track ?: return
        DataTrackReporter.reportClick(
            track,
            "chart_panel",
            "modify",
            "",
            "chart",
            chartType
        )
    }

    /**
     * 点击保存/更新按钮
     */
    @JvmStatic
    fun trackSaveUpdate(
        track: ImageInfoTrackParams?,
        clickPanel: String,
        chartType: String,
        modifyNum: String = ""
    ) {
        track ?: return
        LogUtils2.logDebug(TAG, "trackSaveUpdate modifyNum: $modifyNum")
        // modifyNum defaults to empty, matching the blank extra value that the other clicks send
        // in the same position.
        DataTrackReporter.reportClick(
            track,
            clickPanel,
            "save_update",
            modifyNum,
            "chart",
            chartType
        )
    }

    /**
     * 点击分享按钮
     */
    @JvmStatic
    fun trackShare(track: ImageInfoTrackParams?, chartType: String) {
        track ?: return
        DataTrackReporter.reportClick(
            track,
            "chart_panel",
            "share",
            "",
            "chart",
            chartType
        )
    }

    /**
     * 点击分享菜单
     */
    @JvmStatic
    fun trackShareMenu(track: ImageInfoTrackParams?, chartType: String?, type: String) {
        track ?: return
        // Mirrors trackExportMenu, with the share menu as the panel.
        DataTrackReporter.reportClick(
            track,
            "share_menu",
            type,
            "",
            "chart", chartType ?: ""
        )
    }

    /**
     * 曝光页面的时长
     */
    @JvmStatic
    fun trackExposurePageTime(
        track: ImageInfoTrackParams?,
        panel: String,
        chartType: String
    ) {
        track ?: return
        LogUtils2.logDebug(TAG, "trackExposurePageTime panel: $panel, chartType : $chartType")
        // Exposure is reported asynchronously on the IO scope, like the generation end.
        CoroutineScopes.ioScope.launch {
            // The argument order differs from reportClick: chartType comes before the feature
            // string here.
            DataTrackReporter.reportExposure(
                track,
                panel,
                chartType,
                "chart"
            )
        }
    }

    /**
     * 停止生成按钮
     */
    @JvmStatic
    fun trackLoadingStop(track: ImageInfoTrackParams?, chartType: String) {
        track ?: return
        // Reported from the loading panel with the action "stop".
        DataTrackReporter.reportClick(
            track,
            "loading_panel",
            "stop",
            "",
            "chart",
            chartType
        )
    }

    /**
     * 选择风格
     */
    @JvmStatic
    fun trackStyle(track: ImageInfoTrackParams?, chartType: String) {
        track ?: return
        DataTrackReporter.reportClick(
            track,
            "chart_panel",
            "style",
            "",
            "chart",
            chartType
        )
    }

    /*选择模板
    */
    @JvmStatic
    fun trackTemplateType(track: ImageInfoTrackParams?, template: String, chartType: String) {
        track ?: return
        LogUtils2.logDebug(TAG, "trackTemplateType: $template")
        // The template name is prefixed into the action, e.g. template "bar" is reported as
        // "type_bar".
        DataTrackReporter.reportClick(
            track,
            "chart_panel",
            "type_" + template,
            "",
            "chart",
            chartType
        )
    }

}
