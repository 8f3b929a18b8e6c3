/*
 * Maps animator input fractions onto a damped spring simulation. getInterpolation passes the
 * change in input since its last call to update. update advances position and velocity through
 * SpringForce.computeState and returns whether the spring is at rest. getInterpolation then
 * returns position divided by 100. start, or validate alone, must run first: it checks the spring
 * and resets lastInput and position to zero.
 */
package unnamed

import android.animation.TimeInterpolator

/**
 * [TimeInterpolator] driven by a [SpringForce].
 * [update] returns true once the spring is at rest; the interpolated value is the spring
 * position divided by 100, see getInterpolation method.
 */
class SpringInterpolator(initValue: Float? = null) : TimeInterpolator {
    /**
     * Returns the raw spring position, before the division by 100 that getInterpolation applies.
     */
    fun getPosition() = position
    /**
     * Stays null until a value or setSpring supplies a spring; validate throws while it is null,
     * and other calls dereference it with !!.
     */
    private var spring = initValue?.let { SpringForce(it) }

    //for update function
    private var started = false
    private var position: Float = 0f
    private var velocity: Float = 0f
    private var finished = false

    /**
     * update receives input minus this value, so it must restart at 0 for each run; validate does
     * this.
     */
    private var lastInput = 0f

    /**
     * Kept so that start can restore the velocity last given to setStartVelocity.
     */
    private var initialVelocity = 0f
    /**
     * With these full float limits, only an infinite or NaN final position fails validate's range
     * checks, and clamping in update changes only infinite values.
     */
    private val maxValue = Float.MAX_VALUE
    private val minValue = -Float.MAX_VALUE
    /**
     * Uses the spring's value and velocity thresholds; it throws if no spring has been set.
     */
    fun isAtRest(value: Float, velocity: Float): Boolean = spring!!.isAtRest(value, velocity)

    fun start() {
        setStartValue(0f)
        setStartVelocity(initialVelocity)
        // Perform validation checks so update doesn't need to check input parameters on every
        // frame.
        validate()
    }

    fun setSpring(spring: SpringForce): SpringInterpolator {
        this.spring = spring
        return this
    }

    /**
     * Float.MAX_VALUE means no target change is pending; update applies a target only when this
     * differs.
     */
    private var pendingFinalPosition: Float = Float.MAX_VALUE
    fun setStartValue(startValue: Float): SpringInterpolator {
        position = startValue
        return this
    }

    fun setStartVelocity(initialVelocity: Float): SpringInterpolator {
        velocity = initialVelocity
        this.initialVelocity = initialVelocity
        return this
    }

    fun validate() {
        if (spring == null) {
            throw IllegalArgumentException(
                "Incomplete SpringAnimation: "
                        + "Either final position or a spring force needs to be set."
            )
        }
        // Negated comparisons also reject NaN, which is neither below nor above any bound.
        if (!(spring!!.finalPosition <= maxValue)) {
            throw IllegalArgumentException("Final position of the spring cannot be greater than the max value.")
        } else if (!(spring!!.finalPosition >= minValue)) {
            throw IllegalArgumentException("Final position of the spring cannot be less than the min value.")
        } else if (!(spring!!.dampingRatio >= 0)) {
            throw IllegalArgumentException("Damping ratio must be non-negative")
        }

        started = true
        lastInput = 0f
        setStartValue(0f)
    }

    override fun getInterpolation(input: Float): Float {

        // Input 0.25 and then 0.5 gives two steps of 0.25 each; computeState divides its elapsed
        // time by 1000.
        update(input - lastInput)

        lastInput = input
        // For example, a position of 50 yields 0.5.
        return position / 100
    }
    fun update(deltaT: Float): Boolean {

        if (finished) {
            if (pendingFinalPosition != Float.MAX_VALUE) {
                spring!!.setFinalPosition(pendingFinalPosition)
                pendingFinalPosition = Float.MAX_VALUE
            }
            position = spring!!.finalPosition
            velocity = 0f
            finished = false
            return true
        }

        val dynamicState =
            if (pendingFinalPosition == Float.MAX_VALUE) spring!!.computeState(
                position,
                velocity,
                deltaT
            ) else {
                // A pending target splits the step in half. The first half runs under the old
                // target, then the target switches. The second half continues from that
                // intermediate value and velocity.
                val oldState = spring!!.computeState(position, velocity, deltaT / 2)
                spring!!.setFinalPosition(pendingFinalPosition)
                pendingFinalPosition = Float.MAX_VALUE
                spring!!.computeState(oldState.getValue(), oldState.getVelocity(), deltaT / 2)
            }

        position = dynamicState.getValue().coerceIn(minValue, maxValue)
        velocity = dynamicState.getVelocity()

        // At rest, position snaps exactly to the target and velocity to zero, so the result is
        // exact.
        if (isAtRest(position, velocity)) {
            position = spring!!.finalPosition
            velocity = 0f
            return true
        }
        return false
    }
}
