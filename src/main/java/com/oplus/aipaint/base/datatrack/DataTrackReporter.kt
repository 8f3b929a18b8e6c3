/*
 * Builds analytics events and passes them to TrackSdk. Each report method turns its arguments into
 * a string map through putNonEmptyPairs, so empty values become missing keys rather than blank
 * ones. It then hands that map to sendCommonEvent under a fixed event ID. Most methods that take
 * an ImageInfoTrackParams first drop the event when enterSource is "0". reportUserSettings and
 * reportTakeTimes have no such check, and reportExportFunction checks requestId instead.
 * DurationTimer is a standalone helper that measures an interval in whole seconds.
 */
package com.oplus.aipaint.base.datatrack

import android.content.Context

import tracksdk.TrackSdk

import com.oplus.aipaint.common.utils.AppContextHolder
import com.oplus.aipaint.common.utils.LogUtils2

object DataTrackReporter {

  /**
   * Holds two millisecond timestamps that takeElapsedSeconds reads and then clears.
   */
  class DurationTimer {
    var start: Long = 0
    var end: Long = 0
      override fun toString(): String {
          return "start:$start end:$end"
      }

      /**
       * 返回 start 到 end 的秒数（不小于 0），并清零计时
       */
      fun takeElapsedSeconds(): Long {
      // Integer division truncates, so start 1000 and end 4500 give 3. An end earlier than start,
      // for example when only start was set, clamps to 0.
      val duration = ((end - start) / 1000).coerceAtLeast(0)
      // Both fields are reset, so a second call returns 0 until new timestamps are stored.
      start = 0
      end = 0
      return duration
    }
  }

  @JvmStatic
  fun initialize(app: Context) {
    // Only this call receives the passed context; sendCommonEvent uses the context from
    // AppContextHolder instead.
    TrackSdk.initialize(app)
  }

  /**
   * 首页进入数据上报
   */
  @JvmStatic
  fun reportEnterHome(track: ImageInfoTrackParams, w: Int, h: Int) {
    // An event with enterSource "0" is logged and not sent. The same guard opens every report
    // method below that takes an ImageInfoTrackParams.
    if (track.enterSource == "0") {
      LogUtils2.logWarn("DataTrack", "reportEnterHome deskTop filter")
      return
    }
    // pic_resolution is never empty (for example 1080*2400), so it is the one key this event
    // always carries.
    val map = mutableMapOf<String, String>()
      .putNonEmptyPairs(
        arrayOf(
          "pic_resolution" to "$w*$h",
          "enter_source" to track.enterSource,
          "app_name" to track.appName,
          "app_package" to track.appPackage,
          "track_id" to track.trackId,
          "enter" to track.enter
        )
      )

    sendCommonEvent("event_enter_home", map)
  }

  /**
   * 曝光埋点
   */
  @JvmStatic
  fun reportExposure(track: ImageInfoTrackParams, expObject: String, chartType: String, paintingType: String) {
    if (track.enterSource == "0") {
      LogUtils2.logWarn("DataTrack", "reportExposure deskTop filter")
      return
    }
    val map = mutableMapOf<String, String>()
      .putNonEmptyPairs(
        arrayOf(
          "track_id" to track.trackId,
          "app_name" to track.appName,
          "app_package" to track.appPackage,
          "exp_object" to expObject,
          "chart_type" to chartType,
          "painting_type" to paintingType,
          "task_id" to track.taskId,
          "request_id" to track.requestId
        )
      )

    sendCommonEvent("exposure", map)
  }

  /**
   * 用户配置事件数据采集
   */
  @JvmStatic
  fun reportUserSettings(
    canNotStart: Boolean,
    closeMark: Boolean,
    improvement: Boolean
  ) {
    // Each flag maps to "1" or "0", so all three keys are always sent, and unlike most reports
    // there is no enterSource check.
    val map = mutableMapOf<String, String>()
      .putNonEmptyPairs(
        arrayOf(
          "cannot_start" to if (canNotStart) "1" else "0",
          "close_mark" to if (closeMark) "1" else "0",
          "improvement" to if (improvement) "1" else "0"
        )
      )
    sendCommonEvent("user_set", map)
  }

  /**
   * 点击埋点
   * @param track 埋点公共信息
   * @param cliObject 点击控件
   * @param cliDetail 点击控件详细信息
   * @param chartType 模板名称
   * @param modifyNum 修改次数
   * @param paintingType 画作类型
   */
  @JvmStatic
  fun reportClick(
    track: ImageInfoTrackParams,
    cliObject: String,
    cliDetail: String,
    modifyNum: String,
    paintingType: String,
    chartType: String
  ) {
    if (track.enterSource == "0") {
      LogUtils2.logWarn("DataTrack", "reportClick deskTop filter")
      return
    }
    // A field left at its default empty string, such as modifyNum from the styler path, is omitted
    // from the event rather than sent blank.
    val map = mutableMapOf<String, String>().putNonEmptyPairs(
      arrayOf(
        "track_id" to track.trackId,
        "app_name" to track.appName,
        "app_package" to track.appPackage,
        "cli_object" to cliObject,
        "cli_detail" to cliDetail,
        "modify_num" to modifyNum,
        "painting_type" to paintingType,
        "request_id" to track.requestId,
        "chart_type" to chartType,
        "task_id" to track.taskId,
      )
    )
    sendCommonEvent("click", map)
  }

  /**
   * 生成结束埋点
   * @param track 埋点公共信息
   * @param paintingType 画作类型
   */
  @JvmStatic
  fun reportEnd(
    track: ImageInfoTrackParams,
    paintingType: String,
    isSuccess: Boolean,
    failStage: String,
    failReason: String,
    chartStyle: String = "",
    chartType: String = "",
) {
    if (track.enterSource == "0") {
      LogUtils2.logWarn("DataTrack", "reportEnd deskTop filter")
      return
    }

    // is_success is always present. chartStyle and chartType default to empty and are left out
    // unless a caller supplies them.
    val map = mutableMapOf<String, String>()
      .putNonEmptyPairs(
        arrayOf(
          "track_id" to track.trackId,
          "task_id" to track.taskId,
          "request_id" to track.requestId,
          "is_success" to if (isSuccess) "1" else "0",
          "fail_stage" to failStage,
          "fail_reason" to failReason,
          "painting_type" to paintingType,
          "chart_style" to chartStyle,
          "chart_type" to chartType,
        )
      )

    sendCommonEvent("generate_end", map)
  }

  /**
   * 生成开始埋点
   * @param track 埋点公共信息
   */
  @JvmStatic
  fun reportBegin(
    track: ImageInfoTrackParams,
    paintingType: String,
    chartStyle: String,
    chartType: String,
) {
    if (track.enterSource == "0") {
      LogUtils2.logWarn("DataTrack", "reportBegin deskTop filter")
      return
    }


    val map = mutableMapOf<String, String>()
      .putNonEmptyPairs(
        arrayOf(
          "track_id" to track.trackId,
          "task_id" to track.taskId,
          "request_id" to track.requestId,
          "painting_type" to paintingType,
          "chart_style" to chartStyle,
          "chart_type" to chartType,
        )
      )

    sendCommonEvent("generate_begin", map)
  }

  /**
   * 内容效果跟踪
   * @param track 埋点公共信息
   * @param inputContent 输入的内容
   * @param outputContent 输出的内容
   */

  @JvmStatic
  fun reportContent(
    track: ImageInfoTrackParams,
    inputContent: String,
    outputContent: String,
  ) {
    if (track.enterSource == "0") {
      LogUtils2.logWarn("DataTrack", "reportContent deskTop filter")
      return
    }

    val map = mutableMapOf<String, String>()
      .putNonEmptyPairs(
        arrayOf(
          "request_id" to track.requestId,
          "input_content" to inputContent,
          "output_content" to outputContent,
        )
      )

    sendCommonEvent("generate_content", map)
  }

  /**
   * 导出功能埋点
   */

  @JvmStatic
  fun reportExportFunction(
    requestId: String?,
    chartType: String?,
    exportType: String,
    exportTime: Long,
    result: Boolean,
    failReason: String? = null
  ) {
    // Export events depend on requestId rather than enterSource. A null or empty value aborts the
    // report, and past this check requestId is smart-cast to a non-null String.
    if (requestId.isNullOrEmpty()) {
      LogUtils2.logWarn("DataTrack", "reportExportFunction requestId isnull")
      return
    }

    // A null chartType or failReason becomes an empty string and is therefore dropped. export_time
    // and result are always present.
    val map = mutableMapOf<String, String>()
      .putNonEmptyPairs(
        arrayOf(
          "chart_type" to chartType.orEmpty(),
          "request_id" to requestId,
          "export_type" to exportType,
          "export_time" to exportTime.toString(),
          "result" to if (result) "1" else "0",
          "fail_reason" to failReason.orEmpty(),
        )
      )

    sendCommonEvent("export_function", map)
  }

  /**
   * 数据上报
   */
  @JvmStatic
  fun reportTakeTimes(
    data: TakeTimeParams,
  ) {

    // The map from TakeTimeParams is sent as is, with no putNonEmptyPairs filtering and no source
    // check.
    sendCommonEvent("take_times", data.toMap())
  }

  @JvmStatic
  private fun sendCommonEvent(eventID: String, eventMap: Map<String, String>, eventGroupId: String = "0000001") {
    LogUtils2.logDebug("DataTrack", "commonEvent eventID: $eventID")
    TrackSdk.sendEvent(
      AppContextHolder.getAppContext(), "000000",
      eventGroupId, eventID, eventMap
    )
  }
}
