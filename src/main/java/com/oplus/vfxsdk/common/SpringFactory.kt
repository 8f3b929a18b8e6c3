/*
 * Builds a SpringInterpolator from bounce, response and start velocity, with its start value fixed
 * at 0, and validates it before returning it.
 */
package com.oplus.vfxsdk.common

import unnamed.SpringInterpolator

object SpringFactory {
    fun createSpring(bounce: Float, response: Float, velocity: Float): SpringInterpolator {

        val interpolator = SpringInterpolator()
        val spring = unnamed.SpringForce(100f)
        spring.setBounciness(bounce)
        spring.setPeriod(response)
        interpolator.setStartVelocity(velocity)

        interpolator.setStartValue(0f)
        interpolator.setSpring(spring)
        interpolator.validate()

        return interpolator
    }
}
