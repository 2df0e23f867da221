package o

/** feature flag that is currently always disabled */
object FeatureFlags2 {
  /**
   * The getter always returns false, so code gated on this flag never runs.
   */
  val isEnabled: Boolean
    get() = false
}
