/*
 * Describes a log category whose minimum level can change at runtime; the default category has an
 * empty prefix and logs everything.
 */
package o

/** a rough analog to Android log tags  */
data class LogCategory(
  val tagPrefix: String,
  var minPriority: LogLevel = LogLevel.WARN,
  val `public`: Boolean = false,
  val title: CharSequence,
  val desc: CharSequence
) {

  fun level(): LogLevel = minPriority

  companion object {
    val default: LogCategory = LogCategory("", LogLevel.VERBOSE, false, "Core", "Core/not specified logs")

    fun get(): LogCategory = default
  }
}
