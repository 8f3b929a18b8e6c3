package unnamed

import kotlin.math.sqrt

/**
 * Damped spring that computes the position and velocity of a value moving towards
 * its final position over time.
 */
class SpringForce(finalPosition: Float) {
    // Stiffness constants
    private val MIN_STIFFNESS = 10f
    private val STIFFNESS_VERY_LOW = 50f
    private val STIFFNESS_LOW = 200f
    private val STIFFNESS_MEDIUM = 1500f

    // Bounce/Damping Ratio constants
    private val LOW_BOUNCY = .2f
    private val MEDIUM_BOUNCY = .5f
    private val HIGH_BOUNCY = .75f

    private val DAMPING_RATIO_NO_BOUNCY = 1f
    private val HIGH_DAMPING_RATIO = .75f
    private val UNSET = Float.MAX_VALUE

    // This multiplier is used to calculate the velocity threshold given a certain value
    // threshold.
    private val DEFAULT_VALUE_VELOCITY_MULTIPLIER = 62.5.toFloat()

    // Internal state to hold a value/velocity pair.
    private val state = DynamicState()
    // Natural frequency
    private var naturalFreq =
        Math.sqrt(STIFFNESS_MEDIUM.toDouble()).toFloat()

    /**
     * Returns the damping ratio of the spring. It describes how oscillations in a system
     * decays after a disturbance.
     *
     * @return the damping ratio of the spring
     */
    var dampingRatio = MEDIUM_BOUNCY
        private set

    // Final position of the spring.
    var finalPosition = finalPosition
         private set

    private var valueThreshold = 0.2f
    /**
     * 0.2 × 62.5 gives a velocity threshold of 12.5 per second.
     */
    private var velocityThreshold = valueThreshold * DEFAULT_VALUE_VELOCITY_MULTIPLIER

    // Response time last passed to setPeriod
    private var mPeriod: Float? = null

    fun isAtRest(value: Float, velocity: Float): Boolean {
        return Math.abs(velocity) < velocityThreshold &&
                Math.abs(value - finalPosition) < valueThreshold
    }

    /**
     * Sets the bounciness of the spring; the damping ratio becomes 1 - bounciness.
     *
     * @param bounciness bounciness of the spring
     * @return the [SpringForce] that the bounciness is set to
     */
    fun setBounciness(bounciness: Float): SpringForce {
        // Bounciness 0.5 gives a ratio of 0.5 (underdamped); a negative bounciness gives a ratio
        // above 1 (overdamped). Clearing solved forces the roots to be recomputed.
        dampingRatio = 1 - bounciness
        solved = false
        return this
    }

    /**
     * Sets the final position of the spring. This will update the spring force to the new final
     * position.
     *
     * @param finalPosition final position of the spring
     * @return reference to the spring
     */
    fun setFinalPosition(finalPosition: Float): SpringForce {
        // solved stays set, since the cached roots depend only on the damping ratio and natural
        // frequency.
        this.finalPosition = finalPosition
        return this
    }

    fun setPeriod(responseTime: Float): SpringForce {
        // The square root of the square is |2π / responseTime|, so a response time of 0.5 gives
        // about 12.57 rad/s.
        val omega = Math.sqrt(Math.pow(2 * Math.PI / responseTime, 2.0)).toFloat()
        naturalFreq = omega
        mPeriod = responseTime
        solved = false
        return this
    }

    private var solved = false
    private var dampedFrequency: Float? = null
    private var positiveRoot: Float? = null
    private var negativeRoot: Float? = null
    /**
     * Roots are cached until the damping ratio or frequency changes. A ratio of exactly 1 needs
     * nothing cached. The underdamped branch of computeState relies on dampedFrequency, which is
     * set only for ratios in [0, 1).
     */
    fun solve() {
        if (solved) {
            return
        }
        // UNSET (Float.MAX_VALUE) marks a missing final position.
        if (finalPosition == UNSET) {
            throw Error("Error: Final position of the spring must be set before the animation " +
                    "starts")
        }

        if (dampingRatio > 1) { // over damping
            // Overdamping
            positiveRoot = -dampingRatio * naturalFreq + naturalFreq *
                    sqrt(dampingRatio * dampingRatio - 1)
            negativeRoot =
                -dampingRatio * naturalFreq - naturalFreq *
                        sqrt(dampingRatio * dampingRatio - 1)
        } else if (dampingRatio >= 0 && dampingRatio < 1) { // under damping
            dampedFrequency =
                naturalFreq * sqrt(1 - dampingRatio * dampingRatio)
        }
        solved = true
    }

    /**
     * Every call returns the same DynamicState object. Read its value and velocity before calling
     * again, as update does with oldState.
     */
    fun computeState(
        lastDisplacement: Float,
        lastVelocity: Float,
        timeElapsed: Float
    ): DynamicState {
        solve()

        // timeElapsed is in milliseconds: 16 becomes 0.016 s.
        val deltaT = timeElapsed / 1000.0 // Convert to seconds
        // The solutions work on the offset from finalPosition. Each branch picks coefficients so
        // that at deltaT 0 the offset equals l and its derivative equals lastVelocity.
        val l = lastDisplacement - finalPosition
        val velocity: Double
        val displacement: Double
        if (dampingRatio > 1) {
            // Overdamped spring
            val sinFactor = negativeRoot!! * l - lastVelocity
            val sin =
                l - sinFactor / (negativeRoot!! - positiveRoot!!)
            val cosEtFactor = negativeRoot!! * l - lastVelocity
            val cos = cosEtFactor /
                    (negativeRoot!! - positiveRoot!!)
            val currentPos = sin * Math.exp(negativeRoot!! * deltaT) +
                    cos *
                    Math.exp(positiveRoot!! * deltaT)
            val currentPosDt = sin * negativeRoot!! *
                    Math.exp(negativeRoot!! * deltaT) +
                    cos * positiveRoot!! *
                    Math.exp(positiveRoot!! * deltaT)
            velocity = currentPosDt
            displacement = currentPos
        } else if (dampingRatio == 1f) {
            // Critically damped spring
            val constantPosCoeff = l
            val sinTimeCoeff = lastVelocity + naturalFreq * l
            val currentPos =
                (constantPosCoeff + sinTimeCoeff * deltaT) * Math.exp(-naturalFreq * deltaT)
            val currentPosDt = (constantPosCoeff + sinTimeCoeff * deltaT) *
                    Math.exp(-naturalFreq * deltaT) * -naturalFreq +
                    sinTimeCoeff * Math.exp(-naturalFreq * deltaT)
            velocity = currentPosDt
            displacement = currentPos
        } else {
            // Underdamped spring
            val cosCoeff = l
            val sinCoeff = 1 / dampedFrequency!! *
                    (dampingRatio * naturalFreq * l + lastVelocity)
            val expTerm = Math.exp(-dampingRatio * naturalFreq * deltaT)
            val cosTerm = Math.cos(dampedFrequency!! * deltaT)
            val sinTerm = Math.sin(dampedFrequency!! * deltaT)
            val currentPos =
                expTerm * (cosCoeff * cosTerm + sinCoeff * sinTerm)
            val currentPosDt = expTerm *
                    (-dampingRatio * naturalFreq * cosCoeff * cosTerm -
                            dampingRatio * naturalFreq * sinCoeff * sinTerm +
                            dampedFrequency!! * sinCoeff * cosTerm -
                            dampedFrequency!! * cosCoeff * sinTerm)
            velocity = currentPosDt
            displacement = currentPos
        }

        state.setValue((finalPosition + displacement).toFloat())
        val velocityValue = velocity.toFloat()
        state.setVelocity(velocityValue)
        // Check ending condition.
        state.setAtRest(isAtRest(displacement.toFloat() + finalPosition, velocityValue))
        // At rest, the value snaps to finalPosition with zero velocity, so callers never see
        // residual drift.
        if (state.isAtRest()) {
            state.setValue(finalPosition)
            state.setVelocity(0f)
        }

        return state
    }
}
