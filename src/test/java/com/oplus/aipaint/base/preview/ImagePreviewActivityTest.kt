/*
 * Drives the image preview screen under Robolectric. A PreviewData with an origin URI, three image
 * URLs and a start position goes in as the intent extra. The test checks that the implicit action
 * resolves to ImagePreviewActivity and that the pager and page indicator follow the list and
 * position. It also checks that the compare chip shows the origin over the pages, and that back
 * returns the current page as the result. A PreviewData with no origin makes the activity finish
 * during setup.
 */
package com.oplus.aipaint.base.preview

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.garberex.appcompat.chip.COUIChip
import com.garberex.appcompat.indicator.COUIPageIndicator
import com.garberex.appcompat.viewpager.COUIViewPager2
import com.oplus.aipaint.base.R
import com.oplus.aipaint.common.utils.AppContextHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ImagePreviewActivityTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        AppContextHolder.applicationContext = app
    }

    /**
     * Only the action and package are set here, so resolving the intent depends on the activity's
     * declared filter; the data travels under extra_data.
     */
    private fun previewIntent(data: PreviewData) = Intent("action.oplus.aipaint.preview")
        .setPackage(app.packageName)
        .putExtra("extra_data", data)

    @Test
    fun previewPagesTheImagesComparesWithTheOriginAndReturnsThePage() {
        val data = PreviewData(
            Uri.parse("file:///data/origin.png"),
            position = 1,
            imageUrls = listOf("file:///data/a.png", "file:///data/b.png", "file:///data/c.png")
        )
        // The fluid card's deep link is an implicit intent to this package.
        val intent = previewIntent(data)
        // Resolving through the package manager checks that the manifest declares this action for
        // this activity, which an explicit start would not show.
        assertEquals(ImagePreviewActivity::class.java.name, app.packageManager.resolveActivity(intent, 0)!!.activityInfo.name)

        // setClass makes the intent explicit, because buildActivity needs the concrete activity
        // class.
        val controller = Robolectric.buildActivity(ImagePreviewActivity::class.java, intent.setClass(app, ImagePreviewActivity::class.java)).setup()
        val activity = controller.get()
        // Idling the main looper runs work the activity posted during setup before the views are
        // read.
        shadowOf(Looper.getMainLooper()).idle()
        val pager = activity.findViewById<COUIViewPager2>(R.id.viewPager)
        val indicator = activity.findViewById<COUIPageIndicator>(R.id.indicator)
        assertEquals(3, pager.adapter!!.itemCount)
        // Three URLs give three pages and three dots, and position 1 opens on the second page.
        assertEquals(1, pager.currentItem)
        assertEquals(3, indicator.dotsCount)
        assertEquals(View.VISIBLE, indicator.visibility)

        // Compare shows the origin above the pages, sharing the screen half and half.
        val origin = activity.findViewById<View>(R.id.origin_container)
        val guideline = activity.findViewById<View>(R.id.guideline)
        assertEquals(View.INVISIBLE, origin.visibility)
        activity.findViewById<COUIChip>(R.id.compareBtn).performClick()
        assertEquals(View.VISIBLE, origin.visibility)
        // A guide percent of 0.5 splits the screen evenly between the origin and the pager.
        assertEquals(0.5f, (guideline.layoutParams as ConstraintLayout.LayoutParams).guidePercent)

        pager.r(2, false)
        assertEquals(2, indicator.currentPosition)
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.isFinishing)
        // The result carries the page the pager was left on, 2, under extra_pos.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(2, shadowOf(activity).resultIntent.getIntExtra("extra_pos", -1))
        controller.destroy()
    }

    @Test
    fun previewWithoutOriginCloses() {
        val intent = previewIntent(PreviewData(null, imageUrls = listOf("file:///data/a.png")))
        val controller = Robolectric.buildActivity(ImagePreviewActivity::class.java, intent.setClass(app, ImagePreviewActivity::class.java)).setup()
        // With a null origin the activity is already finishing once setup returns.
        assertTrue(controller.get().isFinishing)
        controller.destroy()
    }
}
