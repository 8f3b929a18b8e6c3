package com.oplus.aipaint

import android.app.Activity
import android.app.Application
import android.app.Service
import android.content.ContentProvider
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.concurrent.LinkedBlockingQueue
import com.oplus.aipaint.common.utils.AppContextHolder
import com.oplus.aipaint.open.IAiPaintPanelServiceCallback
import com.oplus.aipaint.open.IAiPaintPanelServiceInterface

/**
 * The start command's runner (README: `bash run.sh [entry]`), not a test: surefire runs it only when
 * asked by name. Robolectric plays the host: it creates the real AIPaintApplication; where the
 * system property `entry` names an activity, service or provider of the app, that entry is started
 * as the system would, and the screen that shows last is printed as a view tree (ids and texts)
 * and saved as target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppRunner {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        println("started ${app.javaClass.name} (${app.packageName})")
        val entry = System.getProperty("entry").orEmpty()
        if (entry.isEmpty()) return
        val cls = Class.forName(entry)
        val intent = Intent().setClassName(app, entry)
        System.getProperty("action")?.takeIf { it.isNotEmpty() && it.toIntOrNull() == null }?.let { intent.action = it }
        var shown: Activity? = null
        var panelCodes: LinkedBlockingQueue<String>? = null
        @Suppress("UNCHECKED_CAST")
        when {
            Activity::class.java.isAssignableFrom(cls) ->
                shown = Robolectric.buildActivity(cls as Class<Activity>, intent).setup().get()
            Service::class.java.isAssignableFrom(cls) -> {
                AppContextHolder.applicationContext = app
                val binder = Robolectric.buildService(cls as Class<Service>, intent).create().get().onBind(intent)
                println("bound $entry: ${binder?.interfaceDescriptor}")
                if (binder?.interfaceDescriptor == IAiPaintPanelServiceInterface.DESCRIPTOR) {
                    panelCodes = openPanel(app, IAiPaintPanelServiceInterface.Stub.asInterface(binder))
                }
            }
            ContentProvider::class.java.isAssignableFrom(cls) ->
                println("provider $entry: ${Robolectric.setupContentProvider(cls as Class<ContentProvider>)}")
        }
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS)
        // follow the activities that the entry starts, as the system would show them
        while (true) {
            val next = shadowOf(app).nextStartedActivity ?: break
            val name = next.component?.className ?: break
            println("started activity $name")
            @Suppress("UNCHECKED_CAST")
            shown = Robolectric.buildActivity(Class.forName(name) as Class<Activity>, next).setup().get()
            ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS)
        }
        panelCodes?.let { codes ->
            ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS)
            println("codes that reached the caller's callback: ${codes.toList().ifEmpty { listOf("none yet") }}")
        }
        val root = shown?.window?.decorView ?: return
        println("screen of ${shown.javaClass.name}:")
        dump(root, "  ")
        val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window
        dialog?.decorView?.let {
            println("dialog over it:")
            dump(it, "  ")
        }
        val w = root.width.takeIf { it > 0 } ?: 1080
        val h = root.height.takeIf { it > 0 } ?: 2340
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        root.draw(canvas)
        dialog?.let { drawOver(canvas, it, w, h) }
        File("target").mkdirs()
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("saved target/screen.png")
    }

    /**
     * What another app does with the panel service: asks whether the panel is supported, registers
     * a callback and opens the panel (function from the `action` argument, 1 chart / 2 style) on a
     * sample image it writes to the cache dir and shares by file uri.
     */
    private fun openPanel(app: Application, panel: IAiPaintPanelServiceInterface): LinkedBlockingQueue<String> {
        val codes = LinkedBlockingQueue<String>()
        val callback = object : IAiPaintPanelServiceCallback.Stub() {
            override fun onAiPaintPanelState(scene: String?, code: Int, msg: String?) { codes.add("$scene $code $msg") }
            override fun onAiPaintPanelStateEx(id: String?, scene: String?, code: Int, msg: String?) { codes.add("$id $scene $code $msg") }
            override fun onForceStop() { codes.add("onForceStop") }
            override fun onUserEvent(scene: String?, event: String?, bundle: Bundle?): Bundle? = null
            override fun onUserEventEx(id: String?, scene: String?, event: String?, bundle: Bundle?): Bundle? = null
        }
        // the host plays a device that offers the feature, unless told otherwise
        if (System.getProperty(FEATURE_SWITCH) == null) System.setProperty(FEATURE_SWITCH, "true")
        println("isPaintPanelSupport: ${panel.isPaintPanelSupport("runner")}, getDisableStatus: ${panel.getDisableStatus("runner")}")
        panel.registerCallback(callback)
        val image = File(app.cacheDir, "runner_sample.png")
        val bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).apply { eraseColor(0xFF3366CC.toInt()) }
        image.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val function = System.getProperty("action")?.toIntOrNull() ?: 1
        val bundle = Bundle().apply {
            putInt("function", function)
            putString("uri", Uri.fromFile(image).toString())
            putString("mimetype", "image/png")
            putString("originPackage", app.packageName)
        }
        println("startAiPaintPanel(runner, function=$function, uri=${bundle.getString("uri")})")
        panel.startAiPaintPanel("runner", bundle)
        return codes
    }

    private companion object {
        const val FEATURE_SWITCH = "com.oplus.aipaint.function_switch"
    }

    /** Draws a dialog's window over the screen as the system would: the dim behind it, then the window where its gravity puts it. */
    private fun drawOver(canvas: Canvas, window: Window, w: Int, h: Int) {
        val attributes = window.attributes
        val decor = window.decorView
        if (decor.width == 0 || decor.height == 0) {
            decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST))
            decor.layout(0, 0, decor.measuredWidth, decor.measuredHeight)
        }
        if (attributes.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND != 0) {
            canvas.drawColor(Color.argb((attributes.dimAmount * 255).toInt(), 0, 0, 0))
        }
        val frame = Rect()
        Gravity.apply(attributes.gravity, decor.width, decor.height, Rect(0, 0, w, h), attributes.x, attributes.y, frame)
        canvas.save()
        canvas.translate(frame.left.toFloat(), frame.top.toFloat())
        decor.draw(canvas)
        canvas.restore()
    }

    private fun dump(view: View, indent: String) {
        if (view.visibility != View.VISIBLE) return
        val id = if (view.id > 0) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
        val text = (view as? TextView)?.text?.takeIf { it.isNotEmpty() }?.let { " \"$it\"" }.orEmpty()
        println("$indent${view.javaClass.simpleName}${id?.let { " #$it" }.orEmpty()}$text")
        if (view is ViewGroup) for (i in 0 until view.childCount) dump(view.getChildAt(i), "$indent  ")
    }
}
