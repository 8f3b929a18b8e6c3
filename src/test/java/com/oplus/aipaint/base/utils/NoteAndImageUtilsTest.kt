/*
 * Covers handing an image to the note app and turning images into provider uris and bitmaps.
 * installNoteApp registers a package whose provider metadata carries an insert API version, then
 * binds NotesProviderStandIn to its authority. saveToNote calls NoteUtils.saveNoteAttachment2 and
 * returns what its callback reported. The provider's companion fields are shared across tests:
 * answer decides the result each insert returns, and inserted keeps the last values received.
 * Other tests write PNG files to cacheDir and run FileProviderUtils, UriToBitmapConverter and
 * BitmapUtils on them. setUp clears cached FileProvider roots before each test.
 */
package com.oplus.aipaint.base.utils

import android.content.ComponentName
import android.content.ContentProvider
import android.content.ContentValues
import android.content.pm.PackageInfo
import android.content.pm.ProviderInfo
import android.database.Cursor
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import com.oplus.aipaint.base.forgetFileProviderRoots
import com.oplus.aipaint.common.utils.AppContextHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.concurrent.Executors

/** The note app's insert provider: answers with the result it is given and keeps what it got. */
class NotesProviderStandIn : ContentProvider() {
    override fun onCreate() = true
    /**
     * Keeps the values, then returns the request uri with a result query parameter set to answer,
     * so the caller reads success or fail as configured.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri {
        inserted = values
        return uri.buildUpon().appendQueryParameter("result", answer).build()
    }
    override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?): Cursor? = null
    override fun getType(uri: Uri): String? = null
    override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0

    /**
     * Static so a test can set the answer and read the values without a handle on the provider
     * instance Robolectric creates. answer carries over between tests, so the test that changes it
     * sets it back.
     */
    companion object {
        var answer = "success"
        var inserted: ContentValues? = null
    }
}

@RunWith(RobolectricTestRunner::class)
class NoteAndImageUtilsTest {
    /**
     * Sets the shared context while the field initializes, before setUp or any test method runs on
     * this instance.
     */
    private val app = RuntimeEnvironment.getApplication().also { AppContextHolder.applicationContext = it }

    @Before
    fun setUp() = forgetFileProviderRoots()

    /**
     * The version sits in the provider's metadata. The tests show that 1 is accepted and 0 is
     * refused.
     */
    private fun installNoteApp(apiVersion: Int) {
        val provider = ProviderInfo().apply {
            packageName = "com.coloros.note"
            name = "com.nearme.note.db.NotesProvider"
            authority = "com.coloros.note.notesprovider"
            metaData = Bundle().apply { putInt("com.oplus.note.db.insert_attachment_api_version", apiVersion) }
        }
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.coloros.note"
            providers = arrayOf(provider)
        })
        Robolectric.setupContentProvider(NotesProviderStandIn::class.java, "com.coloros.note.notesprovider")
    }

    /**
     * Relies on the callback running before saveNoteAttachment2 returns. If it ran later, saved
     * would still be null and the !! would throw.
     */
    private fun saveToNote(sceneName: String?): Boolean {
        var saved: Boolean? = null
        NoteUtils.saveNoteAttachment2(app, "content://com.oplus.aipaint.fileprovider/insert/a.png", "{}", false, sceneName, 0) { saved = it }
        return saved!!
    }

    /**
     * Writes a blank ARGB PNG of the given size to cacheDir and returns its FileProvider uri,
     * which the bitmap helpers read back.
     */
    private fun png(name: String, width: Int, height: Int): Uri {
        val file = File(app.cacheDir, name)
        file.outputStream().use { Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        return FileProviderUtils.convertFileToUri(file)!!
    }

    @Test
    fun anImageIsInsertedIntoTheNoteAppWhenItsProviderAnswersSuccess() {
        installNoteApp(apiVersion = 1)

        assertTrue(saveToNote("note"))
        val values = NotesProviderStandIn.inserted!!
        assertEquals("content://com.oplus.aipaint.fileprovider/insert/a.png", values.getAsString("data"))
        // The insert is tagged as a PNG with subscene 0.
        assertEquals("image/png" to 0, values.getAsString("dataType") to values.getAsInteger("subscene"))

        // A fail result from the provider becomes false. answer is restored so the chat case below
        // fails only because of its scene.
        NotesProviderStandIn.answer = "fail"
        assertFalse(saveToNote("note"))
        NotesProviderStandIn.answer = "success"
        // No note window is open, so another scene may not insert.
        assertFalse(saveToNote("chat"))
    }

    @Test
    fun aNoteAppWithoutTheInsertApiOrNoNoteAppIsNotUsed() {
        // Without the package the save fails, and with the package at version 0 it still fails.
        assertFalse(saveToNote("note"))
        installNoteApp(apiVersion = 0)
        assertFalse(saveToNote("note"))
    }

    @Test
    fun shareAndDownloadCopiesGetProviderUrisOnceEach() {
        val source = Uri.fromFile(File(app.cacheDir, "remote.png").apply {
            outputStream().use { Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }).toString()
        // Each conversion runs on one background thread and is awaited with get(), so the calls
        // finish in order.
        val background = Executors.newSingleThreadExecutor()
        fun convert(isShare: Boolean) = background.submit<Uri?> { FileProviderUtils.convertToProviderUri(app, source, isShare) }.get()

        val share = convert(isShare = true)!!
        val download = convert(isShare = false)!!

        assertEquals("com.oplus.aipaint.fileprovider", share.authority)
        // Share and download copies of the same source get different uris. Converting for sharing
        // a second time returns the uri from the first time.
        assertNotEquals(share, download)
        assertEquals(share, convert(isShare = true))
        val content = Uri.parse("content://other/picture")
        // A content uri comes back as it is: the identity check shows the input string is carried
        // through unchanged.
        assertSame(content.toString(), FileProviderUtils.convertToProviderUri(app, content.toString()).toString())
    }

    @Test
    fun bitmapsTooSmallAreRefusedAndLargeOnesShrinkToTheLimit() {
        // A 100 by 400 image yields null.
        assertNull(UriToBitmapConverter.convertToBitmap(png("small.png", 100, 400), 2048, 2048))

        // 4000 by 1000 is scaled to fit 2048 by 2048 while keeping its ratio. 2048 / 4000 = 0.512,
        // and 1000 × 0.512 = 512.
        val large = UriToBitmapConverter.convertToBitmap(png("large.png", 4000, 1000), 2048, 2048)!!
        assertEquals(2048 to 512, large.width to large.height)

        // A readable image gives true and its width-to-height ratio, here 4000 / 1000 = 4. A uri
        // with no file behind it gives false and null.
        assertEquals(true to 4f, BitmapUtils.checkBitmapValidity(png("wide.png", 4000, 1000)))
        assertEquals(false to null, BitmapUtils.checkBitmapValidity(Uri.parse("content://com.oplus.aipaint.fileprovider/cache/absent.png")))
    }
}
