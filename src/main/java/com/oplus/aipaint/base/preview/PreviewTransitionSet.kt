/*
 * Transition set that runs fade-out, bounds change, image-matrix change and fade-in, attaching the
 * optional listener when one is given.
 */
package com.oplus.aipaint.base.preview

import androidx.transition.ChangeBounds
import androidx.transition.ChangeImageTransform
import androidx.transition.Fade
import androidx.transition.Transition
import androidx.transition.TransitionSet

class PreviewTransitionSet(private val listener: Transition.TransitionListener? = null) : TransitionSet() {
    init {
        init()
    }

    private fun init() {
        // All four transitions start at once rather than in sequence.
        setOrdering(ORDERING_TOGETHER)
        addTransition(Fade(Fade.OUT))
            .addTransition(ChangeBounds())
            .addTransition(ChangeImageTransform())
            .addTransition(Fade(Fade.IN))
        listener?.let { addListener(listener) }
    }
}
