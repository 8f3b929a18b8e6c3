/*
 * A canvas view on BaseTextureView that asks for the PaintSystem feature, gives the inherited
 * engine a BaseRenderer, and passes every touch straight to that engine.
 */
package com.oplus.vfxsdk.cuieffect

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.TextureView
import com.oplus.vfxsdk.naive.coe.BaseTextureView
import com.oplus.vfxsdk.naive.coe.engine.BaseRenderer
import com.oplus.vfxsdk.naive.coe.engine.NativeEngine

/**
 *   画板视图：将触摸事件转发给 PaintSystem 引擎
 */
open class PaintTextureView : BaseTextureView, TextureView.SurfaceTextureListener {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun getFeatures(): Array<String> = arrayOf("PaintSystem")

    override fun initRenderer() {
        // Throws if the engine is still null when this runs.
        val engine: NativeEngine = engine!!
        val renderer = BaseRenderer(engine, 0)
        setRenderer(renderer)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // No touch is forwarded while the engine is null, yet the event is still consumed.
        engine?.touchEvent(event.action, event.x, event.y)
        return true
    }

    companion object {

    }
}
