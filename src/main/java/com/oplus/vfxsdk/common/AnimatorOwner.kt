package com.oplus.vfxsdk.common

/**
 * Contract for an owner that exposes an [AbsAnimator].
 *
 * [animator] returns the current animator instance. [AnimatorOwner.AnimatorOwnerHelper] forwards
 * calls such as [AnimatorOwner.AnimatorOwnerHelper.play], [AnimatorOwner.AnimatorOwnerHelper.pause]
 * or [AnimatorOwner.AnimatorOwnerHelper.stop] to it and does nothing while it is null.
 */
interface AnimatorOwner {
    /** Current animator; may be null. */
    val animator: AbsAnimator?

    object AnimatorOwnerHelper {
        /** params map: stateKey -> Array<PassParams>. */
        @JvmStatic
        fun getParamsMap(owner: AnimatorOwner): HashMap<String, Array<PassParams>>? =
            owner.animator?.getParamsMap()

        /** animator map: stateKey -> Animator. */
        @JvmStatic
        fun getAnimators(owner: AnimatorOwner): HashMap<String, Animator>? =
            owner.animator?.getAnimators()

        /** Get params for a specific state key. */
        @JvmStatic
        fun getParams(owner: AnimatorOwner, stateKey: String): Array<PassParams>? =
            owner.animator?.getParams(stateKey)

        /** Play the animation for [stateKey]. */
        @JvmStatic
        @Throws(CloneNotSupportedException::class)
        fun play(
            owner: AnimatorOwner,
            stateKey: String,
            reverse: Boolean,
            callback: (() -> Unit)?
        ) {
            // If the owner has no animator, nothing runs and [callback] is never invoked, so
            // callers must not wait on it. @Throws declares CloneNotSupportedException for Java
            // callers.
            owner.animator?.play(stateKey, reverse, callback)
        }

        /** Reset animation at [key]. */
        @JvmStatic
        fun reset(owner: AnimatorOwner, key: String) {
            owner.animator?.reset(key)
        }

        /** Pause animation at [key]. */
        @JvmStatic
        fun pause(owner: AnimatorOwner, key: String) {
            owner.animator?.pause(key)
        }

        /** Set progress of animation [key]. */
        @JvmStatic
        fun setProgress(owner: AnimatorOwner, key: String, progress: Float) {
            // [progress] is passed on unchanged; no range check happens here.
            owner.animator?.setProgress(key, progress)
        }

        /** Resume animation at [key]. */
        @JvmStatic
        fun resume(owner: AnimatorOwner, key: String) {
            owner.animator?.resume(key)
        }

        /** Stop animation at [key]. */
        @JvmStatic
        fun stop(owner: AnimatorOwner, key: String) {
            owner.animator?.stop(key)
        }

        /** Set playback speed for animation at [key]. */
        @JvmStatic
        fun setSpeed(owner: AnimatorOwner, key: String, speed: Float) {
            // [speed] is not checked here, so zero or negative values reach the animator as given.
            owner.animator?.setSpeed(key, speed)
        }

        /** Restart animation at [key]. */
        @JvmStatic
        fun restart(owner: AnimatorOwner, key: String) {
            owner.animator?.restart(key)
        }

        /** Add listener for animation at [key]. */
        @JvmStatic
        fun addListener(owner: AnimatorOwner, key: String, callback: () -> Unit) {
            // With a null animator the listener is dropped, not kept for later, so registering
            // before an animator exists loses it.
            owner.animator?.addListener(key, callback)
        }

        /** Set animation mode for [key]. */
        @JvmStatic
        fun setMode(owner: AnimatorOwner, key: String, mode: Animator.AnimMode) {
            owner.animator?.setMode(key, mode)
        }

        /** Add update listener for animation at [key]. */
        @JvmStatic
        fun addUpdateListener(owner: AnimatorOwner, key: String, callback: (Float) -> Unit) {
            owner.animator?.addUpdateListener(key, callback)
        }

        /** Add global start listener. */
        @JvmStatic
        fun addStartListener(owner: AnimatorOwner, callback: () -> Unit) {
            // Like the keyed listeners, this is lost if the owner has no animator yet.
            owner.animator?.addStartListener(callback)
        }

        /** Add global end listener. */
        @JvmStatic
        fun addEndListener(owner: AnimatorOwner, callback: () -> Unit) {
            owner.animator?.addEndListener(callback)
        }

        /** Remove animation associated with [key] from the animator. */
        @JvmStatic
        fun remove(owner: AnimatorOwner, key: String) {
            owner.animator?.remove(key)
        }
    }
}
