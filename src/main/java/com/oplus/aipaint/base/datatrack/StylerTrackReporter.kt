/*
 * Wraps DataTrackReporter for the styler feature. Each method returns silently on a null track.
 * Otherwise it forwards with painting type "styler" and passes empty strings for unused fields,
 * which putNonEmptyPairs then omits.
 */
package com.oplus.aipaint.base.datatrack

object StylerTrackReporter {
  @JvmStatic
  fun reportStylerPanel(track: ImageInfoTrackParams?, panel: String) {
    track?:return
    DataTrackReporter.reportExposure(track, panel, "", "styler")
  }

  @JvmStatic
  fun reportStylerClick(track: ImageInfoTrackParams?, clickPanel: String, clickDetail: String) {
    track?:return
    DataTrackReporter.reportClick(track, clickPanel, clickDetail, "", "styler", "")
  }

  @JvmStatic
  fun reportStylerTemplate(track: ImageInfoTrackParams?, template: String) {
    track?:return
    // A template click is reported under a fixed panel name with the detail prefixed, so template
    // oil gives type_oil.
    DataTrackReporter.reportClick(track, "stylization_style_panel", "type_$template", "", "styler", "")
  }

  @JvmStatic
  fun reportStylerBegin(track: ImageInfoTrackParams?) {
    track?:return
    DataTrackReporter.reportBegin(track, "styler", "", "")
  }

  @JvmStatic
  fun reportStylerEnd(track: ImageInfoTrackParams?, isSuccess: Boolean, failStage: String, failReason: String) {
    track?:return
    DataTrackReporter.reportEnd(track, "styler", isSuccess, failStage, failReason)
  }
}
