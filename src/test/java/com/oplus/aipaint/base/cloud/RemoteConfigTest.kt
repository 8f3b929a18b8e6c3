/*
 * Checks how remote config reaches AppSettings and how two readers interpret it. Values are placed
 * in LocalConfigSource by code, loadAllConfigs fetches them asynchronously, and load polls until
 * AppSettings shows the expected result. The disable reader uses the row that matches the region
 * set as a system property. The loop reader returns a duration and an interval, falling back to
 * 210000 and 3000 when nothing is cached.
 */
package com.oplus.aipaint.base.cloud

import app.prefs.AppSettings
import com.heytap.nearx.tangramconfig.LocalConfigSource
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
class RemoteConfigTest {

    private val disableCode = "aipaint_function_disable_config"
    private val loopCode = "aipaint_loop_query_config"

    @Before
    fun setUp() {
        AppContextHolder.applicationContext = RuntimeEnvironment.getApplication()
        // The region is read from this system property. tearDown clears it, along with both config
        // entries, so other tests do not see them.
        System.setProperty("persist.sys.oplus.region", "IN")
    }

    @After
    fun tearDown() {
        System.clearProperty("persist.sys.oplus.region")
        LocalConfigSource.remove(disableCode)
        LocalConfigSource.remove(loopCode)
    }

    /**
     * loadAllConfigs returns before the values are stored, so this polls every 5 ms for up to 5 s.
     * It throws "config not loaded" if until never becomes true.
     */
    private fun load(until: () -> Boolean) {
        TangramConfigManger.loadAllConfigs()
        val deadline = System.currentTimeMillis() + 5_000
        while (!until()) {
            check(System.currentTimeMillis() < deadline) { "config not loaded" }
            Thread.sleep(5)
        }
    }

    @Test
    fun configsAreFetchedCachedAndReadBack() {
        // Fetched rows are arrays of area code, status and area flag. The IN row with flag 1
        // matches the region from setUp, which gives status 3 and all functions disabled.
        LocalConfigSource.put(disableCode, """[["CN", "0", 0], ["IN", "3", 1]]""")
        LocalConfigSource.put(loopCode, "[[180000, 2000]]")
        // Emptying the cache first means the load condition proves a fresh write happened.
        AppSettings.functionDisableConfig = ""
        AppSettings.queryLoopConfig = ""
        load { AppSettings.functionDisableConfig.isNotEmpty() && AppSettings.queryLoopConfig.isNotEmpty() }

        assertTrue(DisableFunctionConfig.isAllFunctionDisable())
        assertEquals(3, DisableFunctionConfig.getDisableStatus())
        assertEquals(180000L, LoopQueryConfigHelper.getQueryDuration())
        assertEquals(2000L, LoopQueryConfigHelper.getQueryIntervalTime())

        // An empty config clears the cache, and the readers fall back to their defaults.
        LocalConfigSource.put(disableCode, "[]")
        LocalConfigSource.put(loopCode, "[]")
        load { AppSettings.functionDisableConfig.isEmpty() && AppSettings.queryLoopConfig.isEmpty() }
        assertFalse(DisableFunctionConfig.isAllFunctionDisable())
        assertEquals(210000L, LoopQueryConfigHelper.getQueryDuration())
        assertEquals(3000L, LoopQueryConfigHelper.getQueryIntervalTime())
    }

    @Test
    fun rowOfThePersistRegionDecidesWhichFunctionsAreOff() {
        // The persist region only matches rows of areaFlag 1.
        AppSettings.functionDisableConfig =
            """[{"areaCode":"IN","status":"3","areaFlag":0},{"areaCode":"IN","status":"1","areaFlag":1}]"""
        assertFalse(DisableFunctionConfig.isAllFunctionDisable())
        // Status 1 maps to type one only. Status 2, below, maps to type two only. Status 3 means
        // every function is off.
        assertTrue(DisableFunctionConfig.isDisableTypeOne())
        assertFalse(DisableFunctionConfig.isDisableTypeTwo())

        AppSettings.functionDisableConfig = """[{"areaCode":"IN","status":"2","areaFlag":1}]"""
        assertFalse(DisableFunctionConfig.isDisableTypeOne())
        assertTrue(DisableFunctionConfig.isDisableTypeTwo())

        AppSettings.functionDisableConfig = """[{"areaCode":"US","status":"3","areaFlag":1}]"""
        // No row matches region IN, so the status falls back to 0.
        assertEquals(0, DisableFunctionConfig.getDisableStatus())
        assertFalse(DisableFunctionConfig.isDisableTypeOne())
    }
}
