package com.oplus.aipaint

import android.app.Activity
import android.app.Service
import android.content.ContentProvider
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File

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
        System.getProperty("action")?.takeIf { it.isNotEmpty() }?.let { intent.action = it }
        var shown: Activity? = null
        @Suppress("UNCHECKED_CAST")
        when {
            Activity::class.java.isAssignableFrom(cls) ->
                shown = Robolectric.buildActivity(cls as Class<Activity>, intent).setup().get()
            Service::class.java.isAssignableFrom(cls) -> {
                val binder = Robolectric.buildService(cls as Class<Service>, intent).create().get().onBind(intent)
                println("bound $entry: ${binder?.interfaceDescriptor}")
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
        val root = shown?.window?.decorView ?: return
        println("screen of ${shown.javaClass.name}:")
        dump(root, "  ")
        val w = root.width.takeIf { it > 0 } ?: 1080
        val h = root.height.takeIf { it > 0 } ?: 2340
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        root.draw(android.graphics.Canvas(bitmap))
        File("target").mkdirs()
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("saved target/screen.png")
    }

    private fun dump(view: View, indent: String) {
        if (view.visibility != View.VISIBLE) return
        val id = if (view.id > 0) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
        val text = (view as? TextView)?.text?.takeIf { it.isNotEmpty() }?.let { " \"$it\"" }.orEmpty()
        println("$indent${view.javaClass.simpleName}${id?.let { " #$it" }.orEmpty()}$text")
        if (view is ViewGroup) for (i in 0 until view.childCount) dump(view.getChildAt(i), "$indent  ")
    }
}
