package com.oplus.aipaint.base.fluid

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.os.Process
import com.oplus.aipaint.base.background.GenerateState
import com.oplus.aipaint.common.utils.AppContextHolder
import com.oplus.aipaint.stylization.manager.StylizationGenerateManager
import com.oplus.pantanal.seedling.util.SeedlingTool
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowProcess
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class FluidCardTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        AppContextHolder.applicationContext = app
        AppContextHolder.isVerboseMode = false // no activity of the app is in the foreground yet
    }

    private fun hostedData(): JSONObject? = SeedlingTool.hostedCards().singleOrNull()?.data

    /**
     * Runs the main looper until condition holds. The provider pushes card data and handles card
     * calls on threads of its own, which load their classes slowly under Robolectric.
     */
    private fun <T> await(what: String, condition: () -> T?): T {
        repeat(600) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            condition()?.let { return it }
            Thread.sleep(10)
        }
        throw AssertionError("timed out waiting for $what; card: ${hostedData()}")
    }

    private fun awaitCard(check: (JSONObject) -> Boolean): JSONObject = await("card data") { hostedData()?.takeIf(check) }

    @Test
    fun backgroundGenerationDrivesTheCardAndItsClickAndCancel() {
        // The stylization screen goes to the background: its generation manager starts the card.
        val manager = StylizationGenerateManager.acquire()
        manager.handleBackgroundChange(inBackground = true, isClickToBg = true)
        val started = awaitCard { true }
        assertEquals("action.oplus.aipaint.stylization", started.getString("action_path"))
        assertTrue(started.getBoolean("show_progress"))
        assertTrue(FluidCardManager.isRunning())

        manager.dispatchStateChange(GenerateState.Generating(45))
        val progress = awaitCard { it.optInt("progress_value") == 45 }
        assertEquals("45%", progress.getString("format_progress_value"))

        manager.dispatchStateChange(GenerateState.Failed(429, com.oplus.aipaint.base.R.string.drawing_task_failed, 20))
        val failed = awaitCard { it.optString("card_status_lottie").contains("fail") }
        assertEquals(app.getString(com.oplus.aipaint.base.R.string.drawing_task_failed), failed.getString("title"))
        assertEquals(app.getString(com.oplus.aipaint.base.R.string.current_month_image_use_end_v1, "20"), failed.getString("subtitle"))

        manager.dispatchStateChange(GenerateState.Success)
        val success = app.getString(com.oplus.aipaint.base.R.string.task_success)
        val done = awaitCard { it.getString("title") == success }
        assertTrue(done.getString("card_status_lottie").contains("success"))

        // A tap on the card: the host calls the provider named by the card's click_uri with its action.
        val provider = Uri.parse("content://" + done.getString("click_uri"))
        app.contentResolver.call(provider, "onCardClick", null, Bundle().apply { putString("action", done.getString("action_path")) })
        val opened = await("activity start") { shadowOf(app).nextStartedActivity }
        assertEquals("action.oplus.aipaint.stylization", opened.action)
        assertTrue(opened.getBooleanExtra("isFromFluidCard", false))

        app.contentResolver.call(provider, "onCancelClick", null, null)
        await("card end") { ShadowProcess.wasKilled(Process.myPid()).takeIf { it } }
        assertTrue(SeedlingTool.hostedCards().isEmpty())
        assertFalse(FluidCardManager.isRunning())
        // Once the card is gone for good, the card process ends itself.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))
        StylizationGenerateManager.release()
    }
}
