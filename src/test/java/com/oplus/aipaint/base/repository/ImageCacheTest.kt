/*
 * Tests how the image cache takes in pictures for editing. incoming writes PNG bytes to an export
 * cache file and turns that file into a content URI through FileProviderUtils. writeExportData
 * stores an origin, an unwatermarked copy and metadata with an exported image. parseOriginImage
 * copies an incoming URI under origin and fills an ImageInfo with whatever it can read back. The
 * tests cover a full round trip, a crop rect rescaled for a shrunk origin, a plain image with no
 * stored data, and the age-based cleanup of the cache folders.
 */
package com.oplus.aipaint.base.repository

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.RectF
import android.net.Uri
import com.oplus.aipaint.base.forgetFileProviderRoots
import com.oplus.aipaint.base.repository.imagecache.ImageCacheFileManager
import com.oplus.aipaint.base.repository.imagecache.InsertDataImageCache
import com.oplus.aipaint.base.repository.imagecache.OriginImageFileMeteDataCache
import com.oplus.aipaint.base.repository.imagecache.entity.EditImageDataSource
import com.oplus.aipaint.base.repository.imagecache.entity.ImageInfo
import com.oplus.aipaint.base.repository.imagecache.entity.ImageMetaData
import com.oplus.aipaint.base.utils.FileProviderUtils
import com.oplus.aipaint.common.utils.AppContextHolder
import com.oplus.aipaint.common.utils.CoroutineScopes
import kotlinx.coroutines.job
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.ByteArrayOutputStream
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ImageCacheTest {
    /**
     * The context is set while the test instance is built, so it is in place before any helper
     * runs.
     */
    private val app = RuntimeEnvironment.getApplication().also { AppContextHolder.applicationContext = it }

    @Before
    fun setUp() = forgetFileProviderRoots()

    private fun png(width: Int, height: Int) = ByteArrayOutputStream().also {
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
    }.toByteArray()

    /**
     * Reads the whole stream behind a URI; both non-null assertions throw if the URI is missing or
     * the resolver cannot open it.
     */
    private fun read(uri: Uri?) = app.contentResolver.openInputStream(uri!!)!!.use { it.readBytes() }

    private fun incoming(name: String, bytes: ByteArray): Uri =
        FileProviderUtils.convertFileToUri(FileProviderUtils.getExportCacheFile(name, "png").apply { writeBytes(bytes) })!!

    @Test
    fun anImageExportedWithItsBlocksIsParsedBackForReEditing() {
        val exported = incoming("export", png(800, 600))
        val origin = png(1000, 500)
        // One extra byte makes the unwatermarked copy differ from the exported PNG, and the 1000
        // by 500 origin differs in size, so each assertion can tell which file came back.
        val unwatermarked = png(800, 600).copyOf() + byteArrayOf(1)
        val meta = ImageMetaData(ImageMetaData.AI_FUNCTION_STYLE, RectF(0f, 0f, 500f, 250f), null, "{\"task\":1}", null, "duid")
        // The metadata rect, 500 by 250, lies inside the 1000 by 500 origin.
        assertTrue(InsertDataImageCache.writeExportData(exported, origin, unwatermarked, meta))

        val info = ImageInfo().apply { editOriginInfo = EditImageDataSource() }
        val copy = ImageCacheFileManager.parseOriginImage(exported.toString(), ".png", info)!!

        // The copy lands under the origin folder, while the crop must land under crop.
        assertTrue(copy.path!!.startsWith("/origin/"))
        assertArrayEquals(read(exported), read(copy))
        assertEquals(copy.toString(), info.editOriginInfo!!.uri)
        assertArrayEquals(origin, read(info.localOriginUri))
        assertArrayEquals(unwatermarked, read(info.localNoWaterMarkerUri))
        assertEquals(meta, info.localMetaData)
        assertTrue(info.localCorpUri!!.path!!.startsWith("/crop/"))
    }

    @Test
    fun aShrunkOriginsCropIsCutFromTheFullSizeOriginByItsOwnRect() {
        val exported = incoming("export-large", png(800, 600))
        val meta = ImageMetaData(ImageMetaData.AI_FUNCTION_STYLE, RectF(0f, 0f, 2000f, 1000f), null, "{\"task\":1}", null, "duid")
        // Unlike the first test, the origin here is 4096 by 2048, larger than the 2048 limit.
        assertTrue(InsertDataImageCache.writeExportData(exported, png(4096, 2048), png(800, 600), meta))

        val info = ImageInfo().apply { editOriginInfo = EditImageDataSource() }
        ImageCacheFileManager.parseOriginImage(exported.toString(), ".png", info)!!

        // The rect for the origin shrunk to 2048 is halved; the crop itself comes from the full-size one.
        assertEquals(RectF(0f, 0f, 1000f, 500f), info.localCorpRect)
        // With inJustDecodeBounds set, decoding fills only outWidth and outHeight, without
        // decoding pixels.
        val crop = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        app.contentResolver.openInputStream(info.localCorpUri!!)!!.use { BitmapFactory.decodeStream(it, null, crop) }
        // 2000 by 1000 is the stored rect at full size, so the crop comes from the full-size
        // origin.
        assertEquals(2000 to 1000, crop.outWidth to crop.outHeight)
    }

    @Test
    fun aPlainIncomingImageIsCopiedAndItsOriginShrinksTo2048() {
        val info = ImageInfo().apply { editOriginInfo = EditImageDataSource() }
        val copy = ImageCacheFileManager.parseOriginImage(incoming("photo", png(3000, 2000)).toString(), ".png", info)!!

        assertTrue(copy.path!!.startsWith("/origin/"))
        // A 3000 by 2000 photo brings no stored data, so its origin is a separate file and not the
        // copy itself.
        assertNotEquals(copy, info.localOriginUri)
        assertEquals(null, info.localMetaData)
        // The second value is the scale, 2048 / 3000 ≈ 0.683, which takes the 3000-pixel side down
        // to 2048.
        assertEquals(2048f / 3000, OriginImageFileMeteDataCache.resizeOriginImage(copy).second, 0.001f)
    }

    @Test
    fun cachedFilesOlderThan12HoursAreCleared() {
        val dirs = listOf("crop", "origin", "insert").map { File(app.filesDir, "image/$it").apply { mkdirs() } }
        // Thirteen hours back is past the 12-hour limit, and the recent files, written just now,
        // are not.
        val old = dirs.map { File(it, "old.jpg").apply { writeText("x"); setLastModified(System.currentTimeMillis() - 13 * 3600 * 1000L) } }
        val recent = dirs.map { File(it, "recent.jpg").apply { writeText("x") } }

        ImageCacheFileManager.clearCache()
        // Joining the child jobs of the io scope waits for any cleanup work clearCache launched
        // there before the files are checked.
        runBlocking { CoroutineScopes.ioScope.coroutineContext.job.children.forEach { it.join() } }

        assertEquals(listOf(false, false, false), old.map { it.exists() })
        assertEquals(listOf(true, true, true), recent.map { it.exists() })
    }
}
