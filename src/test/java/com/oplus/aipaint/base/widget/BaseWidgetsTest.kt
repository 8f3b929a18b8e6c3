/*
 * Drives the base widgets inside a Robolectric AppCompatActivity: the loading view, the blur
 * button, the page stepper, the toast helpers and the tag editor. Each test builds a view, usually
 * attaches it to the activity, acts through setters, clicks or focus, then runs the main looper
 * with idle before reading views. idle advances looper time, so delayed work such as stage changes
 * and toast removal comes due. Clicks that pass through the app's click guard are spaced with
 * clickAfterPause, which sleeps in real time. The frame test draws with native graphics so pixels
 * can be read back.
 */
package com.oplus.aipaint.base.widget

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.oplus.aipaint.base.R
import com.oplus.aipaint.base.network.api.entity.StylizationTaskPrompt
import com.oplus.aipaint.base.view.EditTagView
import com.oplus.aipaint.base.widget.toast.BackgroundToast
import com.oplus.aipaint.base.widget.toast.ToastUtils
import com.oplus.aipaint.base.widget.toast.ToastView
import com.oplus.aipaint.common.utils.AppContextHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWindowManagerImpl
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BaseWidgetsTest {

    private lateinit var activity: Activity

    @Before
    fun setUp() {
        AppContextHolder.applicationContext = RuntimeEnvironment.getApplication()
        // A fresh activity for each test, already created, started and resumed by setup().
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    }

    /**
     * Advances the main looper's clock by millis and runs everything due by then. With the default
     * 0, only tasks already due run.
     */
    private fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** CommonUtils drops clicks within 500 ms of the last accepted one (wall clock). */
    private fun clickAfterPause(view: View) {
        // Sleeps in real time because the guard uses the wall clock. 510 ms clears the 500 ms
        // window by 10 ms.
        Thread.sleep(510)
        view.performClick()
    }

    @Test
    fun loadingViewShowsStagesProgressEstimateAndReportsButtons() {
        val loading = LoadingView(activity)
        activity.setContentView(loading)
        // Three stages and a null fourth entry. The view opens on the first stage and shows 10%.
        loading.setContents(
            LoadingContent("upload", "Uploading", "Reading the image"),
            LoadingContent("analyse", "Analysing", "Finding the data"),
            LoadingContent("draw", "Drawing", "Drawing the chart"),
            null
        )
        val title = loading.findViewById<TextView>(R.id.title)
        val detail = loading.findViewById<TextView>(R.id.content)
        val percentage = loading.findViewById<TextView>(R.id.percentage)
        assertEquals("Uploading", title.text.toString())
        assertEquals("Reading the image", detail.text.toString())
        assertEquals("10%", percentage.text.toString())

        // Stage numbers start at 1, so stage 2 shows the second content. A second of looper time
        // runs before the views are read.
        loading.updateLoadingStatus(2, 40)
        idle(1000)
        assertEquals("Analysing", title.text.toString())
        assertEquals("Finding the data", detail.text.toString())
        assertEquals("40%", percentage.text.toString())

        // A known estimate replaces the stage's detail text.
        loading.updateLoadingStatus(3, 70, 5, "bar")
        idle(1000)
        assertEquals("Drawing", title.text.toString())
        // The detail text now holds both the 5 and the bar passed in, in place of the stage's own
        // detail.
        assertTrue(detail.text.contains("bar") && detail.text.contains("5"))

        val clicks = mutableListOf<LoadingView.BtnType>()
        loading.setBtnClickListener(object : LoadingView.ButtonClickListener {
            override fun onBtnClick(type: LoadingView.BtnType) {
                clicks += type
            }
        })
        // After this call the view with id btn_group is gone. The stop and later-check buttons are
        // then clicked one by one, and each reports its own type in click order.
        loading.updateLoadingBtn(supportCrop = false, regenerate = true)
        assertEquals(View.GONE, loading.findViewById<View>(R.id.btn_group).visibility)
        clickAfterPause(loading.findViewById(R.id.stop_generate_note))
        clickAfterPause(loading.findViewById(R.id.bg_generate_note))
        assertEquals(listOf(LoadingView.BtnType.BTN_STOP_GENERATE, LoadingView.BtnType.BTN_LATER_CHECK), clicks)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun loadingFrameDrawsItsBorderThoughItHasNoBackground() {
        val loading = LoadingView(activity)
        activity.setContentView(loading)
        // Lets pending layout run so the view and frame have sizes before drawing into a bitmap of
        // the view's size.
        idle()
        val frame = loading.findViewById<View>(R.id.loading_frame)
        val bitmap = Bitmap.createBitmap(loading.width, loading.height, Bitmap.Config.ARGB_8888)
        loading.draw(Canvas(bitmap))
        // The border runs along the frame's top edge, above the padding that holds its children.
        val topEdge = (frame.top..frame.top + 2).map { bitmap.getPixel(frame.left + frame.width / 2, it) }
        // The range frame.top..frame.top + 2 is inclusive, so it covers three rows at the frame's
        // horizontal middle. Any pixel with non-zero alpha there counts as the border.
        assertTrue(topEdge.any { Color.alpha(it) > 0 })
    }

    @Test
    fun blurBgButtonSwapsIconForLoadingAnimation() {
        val button = BlurBgButton(activity)
        activity.setContentView(button)
        val icon = button.findViewById<ImageView>(R.id.compareIcon)
        val anim = button.findViewById<LottieAnimationView>(R.id.loadingAnim)
        assertEquals(View.VISIBLE, icon.visibility)
        assertEquals(View.GONE, anim.visibility)

        button.showLoading()
        // The icon turns INVISIBLE rather than GONE, so it keeps its space while the animation
        // shows.
        assertEquals(View.INVISIBLE, icon.visibility)
        assertEquals(View.VISIBLE, anim.visibility)

        button.hideLoading()
        assertEquals(View.VISIBLE, icon.visibility)
        assertEquals(View.GONE, anim.visibility)
        // Hiding also resets the animation to frame 0.
        assertEquals(0, anim.frame)
    }

    @Test
    fun pageStepperStepsWithinBoundsAndDisablesTheEnds() {
        // Used without being attached to the activity. It starts at 1 with down disabled, so 1 is
        // the lower bound.
        val stepper = PageStepperLayout(activity)
        val count = stepper.findViewById<TextView>(R.id.page_cnt)
        val up = stepper.findViewById<View>(R.id.page_up)
        val down = stepper.findViewById<View>(R.id.page_down)
        assertEquals("1", count.text.toString())
        assertFalse(down.isEnabled)

        clickAfterPause(up)
        // One accepted up click moves from 1 to 2 and enables down.
        assertEquals("2", count.text.toString())
        assertTrue(down.isEnabled)

        // With the maximum raised to 3 and the value set to 3, up is disabled and another up click
        // leaves 3 in place.
        stepper.setMaxValue(3)
        stepper.setValue(3)
        assertFalse(up.isEnabled)
        clickAfterPause(up)
        assertEquals("3", count.text.toString())
        // Stepping down from the top enables up again.
        clickAfterPause(down)
        assertEquals("2", count.text.toString())
        assertTrue(up.isEnabled)
    }

    @Test
    fun toastsShowTheirTextInTheToastView() {
        // The text is shown in a system toast whose custom view is a ToastView with the text in
        // toast_content.
        ToastUtils.showText("Saved")
        idle()
        val toastView = ShadowToast.getLatestToast().view as ToastView
        assertEquals("Saved", toastView.findViewById<TextView>(R.id.toast_content).text.toString())

        // The resource overload shows the string that the id resolves to.
        ToastUtils.showToast(R.string.network_error_title)
        idle()
        val resView = ShadowToast.getLatestToast().view as ToastView
        assertEquals(
            activity.getString(R.string.network_error_title),
            resView.findViewById<TextView>(R.id.toast_content).text.toString()
        )

        // Over the keyboard the toast is an overlay window of its own, removed after its duration.
        val app = RuntimeEnvironment.getApplication()
        // create2 adds a ToastView straight to the application's window manager. After 2100 ms of
        // looper time it has been removed.
        BackgroundToast.create2(app, "Copied").show()
        idle()
        val windowManager = app.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val overlay = Shadow.extract<ShadowWindowManagerImpl>(windowManager).views.filterIsInstance<ToastView>().single()
        assertEquals("Copied", overlay.findViewById<TextView>(R.id.toast_content).text.toString())
        idle(2100)
        assertTrue(Shadow.extract<ShadowWindowManagerImpl>(windowManager).views.none { it is ToastView })
    }

    @Test
    fun editTagViewEditsThePromptWithRecommendedTags() {
        val editTag = EditTagView(activity)
        activity.setContentView(editTag)
        // A prompt of a cat and two offered tags, with the same list passed in both arguments.
        editTag.setInputText(StylizationTaskPrompt().apply { prompt = "a cat" })
        editTag.showRecommendTags(listOf("sunset", "oil painting"), listOf("sunset", "oil painting"))
        var generated = 0
        editTag.setOnGenerateClickListener { generated++ }
        idle()
        val tagRow = editTag.findViewById<View>(R.id.tag_container)
        val generate = editTag.findViewById<View>(R.id.generate_btn)
        // Before the field has focus, the tag row is hidden.
        assertEquals(View.GONE, tagRow.visibility)

        // Focusing the field opens edit mode with the full prompt and the tag row.
        editTag.findViewById<View>(R.id.edit_text).requestFocus()
        idle()
        assertEquals(View.VISIBLE, tagRow.visibility)
        // Generate is disabled at this point, and it becomes enabled below once a tag has been
        // added.
        assertFalse(generate.isEnabled)

        val tags = editTag.findViewById<RecyclerView>(R.id.tagRV)
        // The list is measured and laid out by hand to at most 1000 by 200 so that view holders
        // are bound. Before layout, findViewHolderForAdapterPosition returns null.
        tags.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.AT_MOST))
        tags.layout(0, 0, 1000, 200)
        tags.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        idle()
        // Tapping the first tag appends it with a trailing comma and removes it from the list. a
        // cat becomes a cat,sunset, and two tags become one.
        assertEquals("a cat,sunset,", editTag.getCurrentEditData().prompt)
        assertEquals(1, tags.adapter!!.itemCount)
        assertTrue(generate.isEnabled)

        clickAfterPause(generate)
        // One accepted click on generate calls the listener once.
        assertEquals(1, generated)
    }

    @Test
    fun editTagViewCollapsedByItsToggleOpensAgainOnFocus() {
        val editTag = EditTagView(activity)
        // A second focusable view gives focus somewhere to go, so the field can lose focus and
        // later gain it again.
        val elsewhere = View(activity).apply { isFocusableInTouchMode = true }
        activity.setContentView(LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            addView(editTag)
            addView(elsewhere, 10, 10)
        })
        editTag.setInputText(StylizationTaskPrompt().apply { prompt = "a cat" })
        editTag.showRecommendTags(listOf("sunset"), listOf("sunset"))
        idle()
        val field = editTag.findViewById<View>(R.id.edit_text)
        val toggle = editTag.findViewById<View>(R.id.expand_toggle)
        val tagRow = editTag.findViewById<View>(R.id.tag_container)
        field.requestFocus()
        idle()
        assertEquals(View.VISIBLE, tagRow.visibility)

        // The toggle closes edit mode and hides both the tag row and itself.
        toggle.performClick()
        idle()
        assertEquals(View.GONE, tagRow.visibility)
        assertEquals(View.GONE, toggle.visibility)
        // Moving focus away and then back to the field opens edit mode again, with the row and the
        // toggle visible.
        assertTrue(elsewhere.requestFocus())
        field.requestFocus()
        idle()
        assertEquals(View.VISIBLE, tagRow.visibility)
        assertEquals(View.VISIBLE, toggle.visibility)
    }
}
