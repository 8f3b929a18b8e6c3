package com.oplus.aipaint.base.utils

import android.app.Activity

/**
 * Keeps the open panel activities (BaseActivity registers those marked @PanelActivityControl
 * from creation to destruction) so they can be found or closed together.
 */
object PanelActivityManager {
    private val panels = mutableListOf<Activity>()

    @JvmField val instance = this

    @JvmStatic
    fun getInstance() = this

    @Synchronized
    fun addPanel(activity: Activity) {
        if (!panels.contains(activity)) panels.add(activity)
    }

    @Synchronized
    fun removePanel(activity: Activity) {
        panels.remove(activity)
    }

    /**
     * Finishes every open panel; each one leaves the list when it is destroyed.
     */
    fun finishAllPanels() {
        synchronized(this) { panels.toList() }.forEach { it.finish() }
    }

    /**
     * The most recently opened panel of the given class, or null.
     */
    @Synchronized
    fun findPanel(clazz: Class<*>): Activity? = panels.lastOrNull { clazz.isInstance(it) }
}
