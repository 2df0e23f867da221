package o

import kotlin.coroutines.coroutineContext
import kotlin.math.abs
import kotlin.math.roundToLong

/**
 * Animates animationValue toward zero and reports each frame's change, so the reported deltas add
 * up to the starting value.
 */
class ZeroValueAnimator(
   spec: setShowText<Float>
 ) {
  private val velocityState: valueOf<setSwitchPadding> =
    spec.`MediaBrowserCompat$CustomActionResultReceiver`(
      values.IconCompatParcelizer(Float.Companion)
    )
  /**
   * Carries velocity from one frame to the next and is reset to zeroVector after every run.
   */
  private var velocityVector: setSwitchPadding = zeroVector

  private var animationValue : Float = 0f

  /* Long.MIN_VALUE means that no frame has been handled yet */
  private var lastFrameTime = Long.MIN_VALUE

  /* Guards against starting a second animation while one is still running */
  private var isAnimating = false

  fun getValue(): Float {
    return animationValue
  }

  fun setValue(
    value: Float
  ) {
    animationValue = value
  }

  /*
   * @param [onValueDelta] receives the change of the value on every frame
   * @param [afterFrame] runs after every frame
   */

  suspend fun animateToZero(
    onValueDelta: Function1<
      Float,
      Unit
      >,
    afterFrame: Function0<
      Unit
      >
  ) {
    // isAnimating is set inside the try block, so the finally block always clears it, even on
    // cancellation or an exception.
    check(!isAnimating) {
      "animateToZero called while previous animation is running"
    }
    // Falls back to 1 when the coroutine context carries no scale.
    val durationScale: Float = coroutineContext[setValidFrom.IconCompatParcelizer]?.read() ?: 1f
    try {
      isAnimating = true
      while (!isAlmostZero(animationValue)) {
        onUserInteraction.read(frameCallback(durationScale, onValueDelta))
        afterFrame()
        // a zero duration scale finishes the animation within a single frame
        if (durationScale == 0f) {
          break
        }
      }
      // the remaining value is dropped to exactly zero in one more frame
      if (abs(animationValue) != 0f) {
        // One last frame reports the whole remainder, so the deltas still add up to the starting
        // value.
        onUserInteraction.read { _: Long ->
          val remaining = getValue()
          setValue(0f)
          onValueDelta.invoke(remaining)
        }
        afterFrame()
      }
    }
    finally {
      // Without this reset, the next run would measure its first frame from a timestamp of this
      // run.
      lastFrameTime = Long.MIN_VALUE
      velocityVector = zeroVector
      isAnimating = false
    }
  }
  private fun frameCallback(
    durationScale: Float,
    onValueDelta: Function1<
      Float,
      Unit
      >
  )=  { timestamp : Long ->
    if (lastFrameTime == Long.MIN_VALUE) {
      // The first frame measures elapsed time from itself, so its playTime is 0.
      lastFrameTime = timestamp
    }
    val currentState = setSwitchPadding(animationValue)
    val playTime =
      if (durationScale == 0f) {
        // A zero scale cannot divide the clock, so playTime comes from velocityState instead.
        // Otherwise elapsed time is divided by the scale: 16 ms at scale 0.5 gives 32.
        velocityState.IconCompatParcelizer(
          setSwitchPadding(animationValue),
          zeroVector,
          velocityVector,
        )
      } else {
        ((timestamp - lastFrameTime) / durationScale).roundToLong()
      }
    val newValue = velocityState.`MediaBrowserCompat$CustomActionResultReceiver`(
      playTime,
      currentState,
      zeroVector,
      velocityVector,
    ).`MediaBrowserCompat$CustomActionResultReceiver`()
    velocityVector = velocityState.write(
      playTime,
      currentState,
      zeroVector,
      velocityVector,
    )
    lastFrameTime = timestamp
    //Save the animation value before update
    val previousAnimationValue = getValue()
    setValue(newValue)
    //Report how far the value moved in this frame
    onValueDelta.invoke(
      (previousAnimationValue - newValue)
    )
  }
  private companion object{
    val zeroVector: setSwitchPadding = setSwitchPadding(0f)

    fun isAlmostZero(f: Float): Boolean{
      // Loop stop point: 0.005 counts as zero, 0.01 does not.
      return abs(f) < 0.01f
    }
  }
}
