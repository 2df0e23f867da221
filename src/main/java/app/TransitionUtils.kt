package app

internal val Transition<*, *>.durationMillis: Long
  get() {
    // Integer division truncates, so 1_999_999 ns gives 1 ms.
    return (durationNanos / 1_000_000L)
  }

internal fun <T, V : AnimationVector> createTransitionData(
  animationSpec: AnimationSpec<T>,
  converter: TwoWayConverter<T, V>,
  initialValue: T,
  targetValue: T,
  initialVelocity: T,
): TransitionData<T, V> {
  // Only the velocity is converted to a vector; the values stay as T.
  val initialVelocityVector = converter.convertToVector(initialVelocity)
  return TransitionData(
    animationSpec,
    converter,
    initialValue,
    targetValue,
    initialVelocityVector,
  )
}
