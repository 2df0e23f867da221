package o

class DurationSpec<T>(
  private val duration: Int = 300,
  private val extra: Int = 0,
  private val mode: Mode = defaultMode(),
) : Factory<T> {
  override fun <V : Model> write(radius: Request<T, V>): Binding<V> = Binding(duration, extra, mode)

  /**
   * The type argument is ignored, so specs differing only in T compare equal.
   */
  override fun equals(other: Any?): Boolean =
    other is DurationSpec<*> &&
      other.duration == duration &&
      other.extra == extra &&
      other.mode == mode

  /**
   * With defaults this gives (300 * 31 + mode hash) * 31 + 0.
   */
  override fun hashCode(): Int = (duration * 31 + mode.hashCode()) * 31 + extra
}
