/*
 * Drives per-frame callbacks from the Choreographer. start() records a wall-clock start time and
 * posts a frame callback, which passes the elapsed time to each registered FrameListener and posts
 * itself again while running. stop() and reset() clear the running flag, drop every listener and
 * remove the pending callback, so listeners must be added again after each stop.
 */
package com.oplus.vfxsdk.common

import android.view.Choreographer

class AnimatorHandler {
    private val tag = "AnimatorHandler"
    private var startTime = 0.toLong()
    private var running = false
    private var listeners = ArrayList<FrameListener>()
    private val frameCallback = object : Choreographer.FrameCallback {
        override fun doFrame(frameTimeNanos: Long) {
            // elapsed milliseconds since start() is passed to the listeners
            val timeInMs = System.currentTimeMillis() - startTime
            dispatchFrame(timeInMs)
            // Posting again only while running lets reset() end the loop on the next frame.
            if (running) {
                Choreographer.getInstance().postFrameCallback(this)
            }
        }
    }

    fun start() {
        running = true
        startTime = System.currentTimeMillis()
        Choreographer.getInstance().postFrameCallback(frameCallback)
    }

    fun stop() {
        reset()
    }

    fun reset() {
        running = false
        listeners.clear()
        Choreographer.getInstance().removeFrameCallback(frameCallback);
    }

    fun dispatchFrame(timeInMs: Long) {
        // Iterating over a copy lets a listener add listeners during dispatch without disturbing
        // the loop.
        for (lis in listeners.toList()) {
            lis.doFrame(timeInMs)
        }
    }

    fun addListener(listener: FrameListener) {
        listeners.add(listener)
    }
}
