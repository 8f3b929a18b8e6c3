/*
 * Generates one stylization result against TestCloud, then exports it four ways through
 * StylizationGenerateViewModel: saved to MediaStore, copied to the clipboard, shared as a content
 * uri and inserted back into the caller. The insert goes through BusinessBinderManager, so a
 * callback registered for com.example.notes records each onUserEvent bundle and answers code 0.
 * export clears exportStatus before each call and waits for a new value, so each status read
 * belongs to that export alone.
 */
package com.oplus.aipaint.stylization

import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.provider.MediaStore
import app.export.ExportStatus
import com.oplus.aipaint.base.manager.BusinessBinderManager
import com.oplus.aipaint.base.network.TestCloud
import com.oplus.aipaint.base.network.api.entity.StylizationTaskPrompt
import com.oplus.aipaint.base.repository.imagecache.entity.EditImageDataSource
import com.oplus.aipaint.open.IAiPaintPanelServiceCallback
import com.oplus.aipaint.stylization.StylizationTestKit.imageInfo
import com.oplus.aipaint.stylization.StylizationTestKit.waitUntil
import com.oplus.aipaint.stylization.entity.TaskGenerateStatus
import com.oplus.aipaint.stylization.manager.StylizationGenerateManager
import com.oplus.aipaint.stylization.viewmodel.StylizationGenerateViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StylizationExportTest {

    private val app = StylizationTestKit.app()

    @After
    fun tearDown() {
        StylizationGenerateManager.release()
    }

    private fun export(viewModel: StylizationGenerateViewModel, scene: String): ExportStatus {
        viewModel.exportStatus.value = null
        viewModel.lastShowTime = System.currentTimeMillis()
        viewModel.exportImage(viewModel.thumbnailList().first(), scene)
        waitUntil(what = "$scene export") { viewModel.exportStatus.value != null }
        return viewModel.exportStatus.value!!
    }

    @Test
    fun resultIsSavedCopiedSharedAndInsertedBack() {
        // One poll is enough for the server to report the task finished, which keeps the wait for
        // SUCCESS short.
        TestCloud.server.setPollsToFinish(1)
        val inserted = mutableListOf<Bundle?>()
        // The scene given here, notes, matches the sceneName set on the image below.
        BusinessBinderManager.refreshBinderWrap("com.example.notes", "notes")
        BusinessBinderManager.registerBinderCallback("com.example.notes", object : IAiPaintPanelServiceCallback.Stub() {
            override fun onAiPaintPanelState(str: String?, i: Int, str2: String?) {}
            override fun onAiPaintPanelStateEx(str: String?, str2: String?, i: Int, str3: String?) {}
            override fun onForceStop() {}
            override fun onUserEvent(scene: String?, event: String?, bundle: Bundle?): Bundle {
                inserted += bundle
                return Bundle().apply { putInt("code", 0) }
            }
            // Forwards to onUserEvent, so a call through either entry point lands in inserted.
            override fun onUserEventEx(requestId: String?, scene: String?, event: String?, bundle: Bundle?): Bundle? =
                onUserEvent(scene, event, bundle)
        })
        val viewModel = StylizationGenerateViewModel(app)
        viewModel.setImageInfo(imageInfo().apply { editOriginInfo = EditImageDataSource(sceneName = "notes") })
        viewModel.generateImage(StylizationTaskPrompt().apply { templateId = 1 })
        waitUntil(what = "result") { viewModel.generateStatus?.value == TaskGenerateStatus.SUCCESS }

        val saved = export(viewModel, "save")
        assertEquals(true, saved.isSuccess)
        // The saved uri must resolve to a MediaStore row; moveToFirst is false on an empty cursor.
        app.contentResolver.query(saved.result!!, arrayOf(MediaStore.MediaColumns.DISPLAY_NAME), null, null, null)!!.use {
            assertTrue(it.moveToFirst())
        }

        val copied = export(viewModel, "copy")
        assertEquals(true, copied.isSuccess)
        val clip = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        // The clip's first item is expected to hold the same uri that the copy returned.
        assertEquals(copied.result, clip.getItemAt(0).uri)

        val shared = export(viewModel, "share")
        assertEquals(true, shared.isSuccess)
        assertEquals("content", shared.result!!.scheme)

        val insert = export(viewModel, "insert")
        assertEquals(true, insert.isSuccess)
        // single() also requires the callback to have been called exactly once over all four
        // exports, so save, copy and share must not reach it.
        assertEquals(insert.result.toString(), inserted.single()!!.getString("uri"))
        assertNotNull(insert.result)
    }
}
