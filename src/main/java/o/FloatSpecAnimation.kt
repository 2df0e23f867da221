/*
 * Animates a Float with one fixed spec. It adapts the generic setMaxElementsWrap entry point to
 * Float arguments and hands the run to setVerticalGap.write.
 */
package o

internal class FloatSpecAnimation(
  private val spec: setTrackDrawable<Float>
) : setMaxElementsWrap {
  // unboxes the generic arguments and runs the float version
  override suspend fun `MediaBrowserCompat$CustomActionResultReceiver`(
    provider: setPositionProvider,
    initialValue: Any,
    initialVelocity: Any,
    onUpdate: Function1<Float, Unit>
  ): AnimationOutcome<Float, setSwitchPadding> {
    // Both arguments are cast to Number, so a non-numeric value throws ClassCastException. Other
    // numeric types are converted, so an Int 3 becomes 3.0f.
    return animate(provider, (initialValue as Number).toFloat(), (initialVelocity as Number).toFloat(), onUpdate)
  }

  suspend fun animate(
    provider: setPositionProvider,
    initialValue: Float,
    initialVelocity: Float,
    onUpdate: Function1<Float,Unit>
  ): AnimationOutcome<Float, setSwitchPadding> {
    // The velocity is wrapped together with 0f before it is passed on. The spec and onUpdate are
    // forwarded unchanged.
    return setVerticalGap.write(
      provider,
      initialValue,
      setThreshold.`MediaBrowserCompat$CustomActionResultReceiver`(0f, initialVelocity),
      spec,
      onUpdate,
    )
  }
}
