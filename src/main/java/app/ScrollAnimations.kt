package app

import kotlin.math.abs

object ScrollAnimations {

    /**
     * Computed once, when the object is first used. maxFlingVelocity returns this same value on
     * every call.
     */
    private val maxVelocity = Dimensions.of(400f)

    @JvmStatic
    fun maxFlingVelocity(): Float {
        return maxVelocity
    }

    /**
     * Limit [diff] to [viscosity], in the direction given by the sign of [viscosity].
     */
    @JvmStatic
    fun limitToTarget(diff: Float, viscosity: Float): Float {
        // Returns 0 when viscosity is 0, whatever diff is.
        return velocityOf(diff, viscosity)
    }

    /**
     * Run approach animation of the given strategy.
     */
    @JvmStatic
    suspend fun runApproach(
        startPosition: ScrollConsumer,
        offset: Float,
        velocity: Float,
        strategy: ApproachStrategy<Float, AxisVector>,
        onStep: Function1<Float, Unit>
    ): AnimationOutcome<Float, AxisVector> {
        return approach(startPosition, offset, velocity, strategy, onStep)
    }

    /**
     * Animate movement to the wanted offset, never moving further than the limit.
     *
     * @param startPosition consumer of the movement.
     * @param startVelocity offset that should be reached.
     * @param limitPos offset where movement stops.
     * @param scrollInterface state of the animation.
     * @param while1 animation specification.
     * @param while2 called with every consumed movement.
     * @return offset left to reach and state of the animation.
     */
    @JvmStatic
    suspend fun runSnap(
        startPosition: ScrollConsumer,
        startVelocity: Float,
        limitPos: Float,
        scrollInterface: ScrollAnimationState<Float, AxisVector>,
        while1: SnapSpec<Float>,
        while2: Function1<Float, Unit>
    ): AnimationOutcome<Float, AxisVector> {
        return animateSnap(
            startPosition,
            startVelocity,
            limitPos,
            scrollInterface,
            while1,
            while2
        )
    }

    @JvmStatic
    fun applyDelta(
        frame: AnimationFrame<Float, AxisVector>,
        startPosition: ScrollConsumer,
        while2: Function1<Float, Unit>,
        velocity: Float
    ) {
        moveAndReport(frame, startPosition, while2, velocity)
    }

    @JvmStatic
    suspend fun runDecay(
        startPosition: ScrollConsumer,
        startVelocity: Float,
        scrollInterface: ScrollAnimationState<Float, AxisVector>,
        while1: DecaySpec<Float>,
        while2: Function1<Float, Unit>
    ): AnimationOutcome<Float, AxisVector> {
        return animateDecay(
            startPosition,
            startVelocity,
            scrollInterface,
            while1,
            while2
        )
    }

    private suspend fun approach(
        startPosition: ScrollConsumer,
        offset: Float,
        velocity: Float,
        strategy: ApproachStrategy<Float, AxisVector>,
        onStep: Function1<Float, Unit>
    ): AnimationOutcome<Float, AxisVector> {
        // Delegates entirely to the strategy. No clamping or cancellation is added here.
        return strategy.approach(startPosition, offset, velocity, onStep)
    }

    /**
     * Decay animation that stops once the wanted offset is reached.
     *
     * @param startPosition consumer of the movement.
     * @param startVelocity offset that should be reached.
     * @param scrollInterface state of the animation.
     * @param while1 decay specification.
     * @param while2 called with every consumed movement.
     * @return offset left to reach and state of the animation.
     */
    private suspend fun animateDecay(
        startPosition: ScrollConsumer,
        startVelocity: Float,
        scrollInterface: ScrollAnimationState<Float, AxisVector>,
        while1: DecaySpec<Float>,
        while2: Function1<Float, Unit>
    ): AnimationOutcome<Float, AxisVector> {

        // few flags as preparation for animation
        val hasVelocity = scrollInterface.velocity() != 0f
        // The target offset is also the clamp bound. Frame values are treated as the distance
        // travelled from zero toward it.
        val oldVelocity = startVelocity
        // Holds the frame value already handed to the consumer. Each frame then moves only by the
        // difference, so no movement is applied twice.
        var lastLoc = 0f

        // create and launch animation
        // wrapper for current movement holding
        val operator: (AnimationFrame<Float, AxisVector>) -> Unit = {
            if (abs(it.value()) >= abs(oldVelocity)) {
                // we went through target, it is time to stop animation
                val addVelocity = limitToTarget(
                    it.value(),
                    oldVelocity
                )
                // For target 100 and frames 40, 90, 130, the moves are 40, 50 and then the clamped
                // 10. Exactly 100 is requested in total.
                applyDelta(
                    it, startPosition,
                    while2, addVelocity - lastLoc
                )
                // stop animation in any case - we went through target
                it.cancelAnimation()
                // Records the clamped value rather than the frame value, so the remainder is
                // computed against what was requested.
                lastLoc = addVelocity
            } else {
                applyDelta(
                    it, startPosition,
                    while2, it.value() - lastLoc
                )
                lastLoc = it.value()
            }
        }

        // run animations
        AnimationRunner.animateDecay(
            scrollInterface,
            while1, hasVelocity, operator
        )

        // finish everything and return result
        val move = startVelocity - lastLoc
        // The remainder is the target minus the requested movement. It is zero once the target is
        // passed, even if the consumer took less.
        return AnimationOutcome(move, scrollInterface)
    }

    /**
     * Move by the given delta and report the consumed part. Animation is stopped
     * when the delta was not consumed.
     */
    private fun moveAndReport(
        frame: AnimationFrame<Float, AxisVector>,
        startPosition: ScrollConsumer,
        while2: Function1<Float, Unit>,
        velocity: Float
    ) {
        // ask provider for consumed movement
        val currPos = startPosition.scrollBy(velocity)

        // report consumed movement
        while2.invoke(currPos)

        // evaluate consumed movement
        if (abs(velocity - currPos) > 0.5f) {
            // A shortfall of up to 0.5 is tolerated. Anything larger stops the animation, and the
            // reported value is always the consumed part.
            frame.cancelAnimation()
        }
    }

    /**
     * Animation to the wanted offset that never moves further than [limitPos].
     *
     * @param startPosition consumer of the movement
     * @param startVelocity offset that should be reached
     * @param limitPos offset where movement stops
     * @param scrollInterface state of the animation
     * @param while1 animation specification
     * @param while2 called with every consumed movement
     * @return offset left to reach and state of the animation with limited velocity
     */
    private suspend fun animateSnap(
        startPosition: ScrollConsumer,
        startVelocity: Float,
        limitPos: Float,
        scrollInterface: ScrollAnimationState<Float, AxisVector>,
        while1: SnapSpec<Float>,
        while2: Function1<Float, Unit>
    ): AnimationOutcome<Float, AxisVector> {

        // few flags as preparation for animation
        var diffPhoneWant = 0f
        // Captured before animating so the returned velocity is bounded by the starting one. A
        // starting velocity of 0 always yields 0.
        val initialVelocity = scrollInterface.velocity()
        val hasVelocity = scrollInterface.velocity() != 0f

        // create and launch animation
        // wrapper for current movement holding
        val operator: (AnimationFrame<Float, AxisVector>) -> Unit = {
            val phoneVelocity = limitToTarget(it.value(), limitPos)
            val startPositionOffset = phoneVelocity - diffPhoneWant
            val currPos = startPosition.scrollBy(startPositionOffset)
            while2.invoke(currPos)
            // stop when movement was not consumed or the limit was reached
            if (abs(startPositionOffset - currPos) > 0.5f || phoneVelocity != it.value()) {
                // Stops when the consumer took more than 0.5 less than asked, or when the value
                // was clamped at limitPos.
                it.cancelAnimation()
            }
            diffPhoneWant += currPos
        }

        // run animations
        AnimationRunner.animateTo(
            scrollInterface, startVelocity,
            while1, hasVelocity, operator
        )

        // velocity is limited by the initial velocity
        val finalVelocity = velocityOf(scrollInterface.velocity(), initialVelocity)

        // calculate offset left to reach
        val move = startVelocity - diffPhoneWant

        // finish everything and return result
        val adapter = AnimationStates.copy(
            scrollInterface,
            velocity = finalVelocity
        )
        // The remainder uses the accumulated consumed movement, unlike runDecay, which counts
        // requested movement. The returned state is a copy carrying the clamped velocity.
        return AnimationOutcome(move, adapter)
    }

    /**
     * Limit value to the target, respecting the sign of the target.
     *
     * @param min value to limit
     * @param velocity target limit, zero target gives zero
     */
    private fun velocityOf(
        min: Float,
        velocity: Float
    ): Float {
        // A zero target gives 0 for any input, so no direction is implied.
        if (velocity == 0f) {
            // no target available
            return 0f
        }

        // The sign of the target selects the clamp direction, and the target itself is passed as
        // the bound.
        return if (velocity > 0) {
            FloatClamp.toPositiveLimit(min, velocity)
        } else {
            FloatClamp.toNegativeLimit(min, velocity)
        }
    }
}
