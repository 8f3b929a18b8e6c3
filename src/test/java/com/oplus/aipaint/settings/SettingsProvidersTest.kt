package com.oplus.aipaint.settings

import android.net.Uri
import app.prefs.AppSettings
import com.oplus.aipaint.common.utils.AppContextHolder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SettingsProvidersTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        AppContextHolder.applicationContext = app
        System.setProperty("persist.sys.oplus.region", "IN")
        // The device offers AI paint (not a secrecy build); SettingEntranceConfig reads it once.
        System.setProperty("com.oplus.aipaint.function_switch", "true")
    }

    @After
    fun tearDown() {
        System.clearProperty("persist.sys.oplus.region")
        System.clearProperty("com.oplus.aipaint.function_switch")
        AppSettings.functionDisableConfig = ""
    }

    @Test
    fun visibilityProviderAnswersTheSwitchStatusFromTheCloudConfig() {
        val uri = Uri.parse("content://com.oplus.aipaint.settings.visibility")
        fun call(method: String) = app.contentResolver.call(uri, method, null, null)!!.getBoolean("result")

        assertTrue(call("query_ai_setting_switch_status"))
        assertFalse(call("other_method"))

        // status 3 for the device's region: every function is off, so the entrance is hidden.
        AppSettings.functionDisableConfig = """[{"areaCode":"IN","status":"3","areaFlag":1}]"""
        assertFalse(call("query_ai_setting_switch_status"))
        // status 1 turns one function off only.
        AppSettings.functionDisableConfig = """[{"areaCode":"IN","status":"1","areaFlag":1}]"""
        assertTrue(call("query_ai_setting_switch_status"))
    }

    @Test
    fun searchIndexListsTheRowsForTheAreaAndHidesInactiveKeys() {
        val base = "content://com.oplus.aipaint.settings.searchindexables/settings/"
        fun rows(path: String, column: String): List<String> =
            app.contentResolver.query(Uri.parse(base + path), null, null, null, null)!!.use { cursor ->
                val index = cursor.getColumnIndexOrThrow(column)
                generateSequence { if (cursor.moveToNext()) cursor.getString(index) else null }.toList()
            }

        AppSettings.functionOpenStatus = true
        val domestic = rows("indexables_raw", "key")
        assertEquals(13, domestic.size)
        assertTrue(domestic.containsAll(listOf("switch_watermark", "helper_and_feedback", "withdraw_policy")))
        assertEquals(emptyList<String>(), rows("non_indexables_key", "key"))

        // With the function off, the personal-data rows leave the index.
        AppSettings.functionOpenStatus = false
        assertEquals(
            listOf("collect_person_info_list", "/aipaint-protocol/thirdPartyInfo"),
            rows("non_indexables_key", "key")
        )
        // With every function disabled by the cloud, the entrance and all its keys go.
        AppSettings.functionDisableConfig = """[{"areaCode":"IN","status":"3","areaFlag":1}]"""
        assertEquals(13, rows("non_indexables_key", "key").size)

        // Outside the domestic area: no feature rows and no feedback row.
        System.setProperty("aipaint.feature.area", "export")
        try {
            val export = rows("indexables_raw", "key")
            assertEquals(8, export.size)
            assertFalse(export.contains("helper_and_feedback"))
            assertFalse(export.contains("switch_watermark"))
        } finally {
            System.clearProperty("aipaint.feature.area")
        }
    }
}
