package com.oplus.vfxsdk.common

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * RenderUpdateRegistry
 *
 * Holds the animator lists and keyed entries used for render updates, together with the [flush] callback.
 */
class RenderUpdateRegistry(private val flush: () -> Unit) {
    private val tag = "VFX:RenderUpdateListener"
    /**
     * Copy-on-write lists let one thread iterate while others add or remove animators, without
     * ConcurrentModificationException.
     */
    private val renderListeners = CopyOnWriteArrayList<Animator>()
    private val updateListeners = CopyOnWriteArrayList<Animator>()
    private val listenersByKey = ConcurrentHashMap<String, ApiService>()
}
