/*
 * Checks the reporters that turn app events into TrackSdk events. setUp clears the recorded
 * events. events(count) polls for up to 5 s because some reports are sent on an io scope. The
 * first test checks that four reports share one app and group id and map their arguments to the
 * expected event ids and string parameters, with booleans sent as "1" or "0". The second test
 * checks filtering: content reports need the UX plan switch, and entries with enterSource "0" are
 * dropped.
 */
package com.oplus.aipaint.base.datatrack

import app.prefs.AppSettings
import com.oplus.aipaint.common.utils.AppContextHolder
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import tracksdk.TrackSdk

@RunWith(RobolectricTestRunner::class)
class DataTrackTest {

    /**
     * enterSource "1" is reported. The copies below with "0" are dropped.
     */
    private val track = ImageInfoTrackParams(enterSource = "1", trackId = "t", requestId = "r")

    @Before
    fun setUp() {
        AppContextHolder.applicationContext = RuntimeEnvironment.getApplication()
        TrackSdk.clear()
    }

    private fun events(count: Int): List<TrackSdk.Event> {
        // Some reports go out on the io scope.
        val deadline = System.currentTimeMillis() + 5_000
        // At the deadline this returns whatever has arrived instead of failing, so a short list
        // shows up as a mismatch in the assertion.
        while (TrackSdk.events.size < count && System.currentTimeMillis() < deadline) Thread.sleep(5)
        return TrackSdk.events
    }

    @Test
    fun reportsReachTrackSdkWithTheirIdsAndMaps() {
        DataTrackReporter.initialize(RuntimeEnvironment.getApplication())
        ChartTrack.trackExport(track, "bar")
        StylerTrackReporter.reportStylerBegin(track)
        DataTrackReporter.reportUserSettings(canNotStart = false, closeMark = true, improvement = false)
        // false becomes is_success "0", and every chart report adds painting_type "chart" plus the
        // given chart type.
        ChartTrack.trackGenerateEnd(track, false, "upload", "timeout", chartType = "bar")

        val events = events(4)
        assertEquals(setOf("000000/0000001"), events.map { "${it.appId}/${it.groupId}" }.toSet())
        assertEquals(
            listOf(
                "click" to mapOf(
                    "track_id" to "t", "request_id" to "r", "cli_object" to "chart_panel", "cli_detail" to "export",
                    "painting_type" to "chart", "chart_type" to "bar"
                ),
                "generate_begin" to mapOf("track_id" to "t", "request_id" to "r", "painting_type" to "styler"),
                "user_set" to mapOf("cannot_start" to "0", "close_mark" to "1", "improvement" to "0"),
                "generate_end" to mapOf(
                    "track_id" to "t", "request_id" to "r", "is_success" to "0", "fail_stage" to "upload",
                    "fail_reason" to "timeout", "painting_type" to "chart", "chart_type" to "bar"
                ),
            ),
            events.map { it.eventId to it.params }
        )
    }

    @Test
    fun contentNeedsTheUxPlanAndDesktopEntriesAreDropped() {
        // With the switch off, the content report is dropped along with the two desktop entries.
        AppSettings.uxPlanSwitch = false
        ChartTrack.trackGenerateContent(track, "in", "out")
        ChartTrack.trackExport(track.copy(enterSource = "0"), "bar")
        StylerTrackReporter.reportStylerClick(track.copy(enterSource = "0"), "panel", "close")
        assertEquals(emptyList<TrackSdk.Event>(), TrackSdk.events)

        AppSettings.uxPlanSwitch = true
        ChartTrack.trackGenerateContent(track, "in", "out")
        assertEquals(
            listOf("generate_content" to mapOf("request_id" to "r", "input_content" to "in", "output_content" to "out")),
            TrackSdk.events.map { it.eventId to it.params }
        )
    }
}
