package com.oplus.aipaint.settings

import android.net.Uri
import app.prefs.AppSettings
import com.oplus.aipaint.common.utils.AppContextHolder
import org.junit.After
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
}
