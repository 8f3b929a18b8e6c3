/*
 * Tests copyOriginUriFile. It copies what a URI points at into a folder under the files directory,
 * with the given suffix. It gives null when the source cannot be read, and leaves no file behind
 * in that case.
 */
package com.oplus.aipaint.base.utils

import android.net.Uri
import com.oplus.aipaint.common.utils.AppContextHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CopyUriFileUtilsTest {
    private val app = RuntimeEnvironment.getApplication().also { AppContextHolder.applicationContext = it }

    @Test
    fun copiesTheUriContentIntoTheFilesDirectory() {
        val source = File(app.cacheDir, "in.png").apply { writeText("image bytes") }

        // The folder argument "/image/origin/" resolves under filesDir, as the parent check below
        // shows.
        val copy = CopyUriFileUtils.copyOriginUriFile(app, Uri.fromFile(source).toString(), "/image/origin/", ".png")!!

        assertEquals(File(app.filesDir, "image/origin"), copy.parentFile)
        assertTrue(copy.name.endsWith(".png"))
        assertEquals("image bytes", copy.readText())
    }

    @Test
    fun aMissingSourceGivesNullAndLeavesNoFile() {
        val missing = Uri.fromFile(File(app.cacheDir, "absent.png")).toString()

        assertNull(CopyUriFileUtils.copyOriginUriFile(app, missing, "/image/origin/", ".png"))
        // The folder may not exist at all, so a null listing counts as zero files.
        assertEquals(0, File(app.filesDir, "image/origin").listFiles()?.size ?: 0)
    }
}
