/*
 * Shows a transparent TextureView whose surface feeds a native engine that runs the
 * CollectPaintSystem feature, and passes every touch to that engine. The engine is built and
 * started from the constructor, released on detach, and created again on a later attach. Each new
 * or resized SurfaceTexture is wrapped in a fresh Surface, after the old one is released, and
 * handed to the engine.
 */
package com.oplus.vfxsdk.cuieffect

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.SurfaceTexture
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.Surface
import android.view.TextureView
import com.oplus.vfxsdk.naive.COEEngine
import com.oplus.vfxsdk.naive.coe.api.ICOEEngineListener
import options.CoeOptions

/**
 *   收集画视图：将触摸事件转发给 CollectPaintSystem 引擎
 */
class CollectPaintTextureView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : TextureView(context, attrs, defStyleAttr), TextureView.SurfaceTextureListener {
    private var surface: Surface? = null
    private var engine: CollectPaintEngine? = null
    private val handler = Handler(Looper.getMainLooper())

    init {
        // Runs during construction, so the engine already exists before the view is attached.
        initEngine()
    }

    fun initEngine() {
        surfaceTextureListener = this
        isOpaque = false
        engine = CollectPaintEngine(context.applicationContext)
        // The anonymous listener overrides nothing, so it compiles only because every interface
        // member has a default body.
        engine?.setListener(object : ICOEEngineListener {})
        engine?.start()
    }

    fun getEngine(): COEEngine? {
        return engine
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Engine is null here only after a detach cleared it.
        if (engine == null) {
            engine = CollectPaintEngine(context.applicationContext)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        // The engine is released before the surface it was drawing to.
        engine?.release()
        engine = null
        surface?.release()
        surface = null
    }

    override fun onSurfaceTextureAvailable(surfaceTexture: SurfaceTexture, width: Int, height: Int) {
        surface?.release()
        surface = Surface(surfaceTexture)
        // The non-null assertion holds because surface was assigned on the line above.
        engine?.onSurfaceAvailable(surface!!, width, height)

    }

    override fun onSurfaceTextureDestroyed(surfaceTexture: SurfaceTexture): Boolean {
        // The engine is told first, while the surface is still valid; returning true hands release
        // of the SurfaceTexture to the view.
        engine?.onSurfaceDestroyed(surface)
        surface?.release()
        surface = null;
        return true
    }

    override fun onSurfaceTextureSizeChanged(surfaceTexture: SurfaceTexture, width: Int, height: Int) {
        surface?.release()
        surface = Surface(surfaceTexture)
        engine?.onSurfaceSizeChanged(surface!!, width, height)
    }

    override fun onSurfaceTextureUpdated(surfaceTexture: SurfaceTexture) {
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            // Passing null drops every pending callback and message on this main-thread handler.
            handler.removeCallbacksAndMessages(null)
            engine?.start()
        }

        engine?.sendTouch(event.action, event.x, event.y)
        // Returning true consumes every event, so the move and up events of a gesture keep
        // arriving.
        return true
    }

    fun setListener(listener: PaintListener) {
    }

    interface PaintListener {

    }

    inner class CollectPaintEngine(
        context: Context,
        options: CoeOptions = CoeOptions()
    ) : COEEngine(context, options) {

        override fun getFeatures(): Array<String> {
            return arrayOf("CollectPaintSystem")
        }

        fun sendTouch(action: Int, x: Float, y: Float) {
            // Touches reach the native side through the inherited mCoeLinkApi.
            mCoeLinkApi.touchEvent(action, x, y)
        }
    }

    companion object {

    }
}
